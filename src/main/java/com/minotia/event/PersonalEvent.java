/*
 * Wraps one public boolean, set at construction, passed as an event.
 */
package com.minotia.event;

public class PersonalEvent {

    public boolean reload;

    public PersonalEvent(boolean reload) {
        this.reload = reload;
    }
}
