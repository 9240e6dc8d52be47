/*
 * Wraps one public boolean, set at construction, passed as an event.
 */
package com.minotia.event;

public class TalkEvent {

    public boolean isPublish;

    public TalkEvent(boolean isPublish) {
        this.isPublish = isPublish;
    }
}
