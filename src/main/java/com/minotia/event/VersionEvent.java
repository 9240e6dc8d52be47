/*
 * Wraps one public boolean, set at construction, passed as an event.
 */
package com.minotia.event;

public class VersionEvent {

    public boolean hasNewVersion;

    public VersionEvent(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }
}
