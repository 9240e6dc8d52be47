/*
 * Wraps one public boolean, set at construction, passed as an event.
 */
package com.minotia.event;

public class UnionEvent {

    public boolean submitSuccess;

    public UnionEvent(boolean submitSuccess) {
        this.submitSuccess = submitSuccess;
    }
}
