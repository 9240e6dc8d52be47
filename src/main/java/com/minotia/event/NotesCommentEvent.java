/*
 * Wraps one public boolean, set at construction, passed as an event.
 */
package com.minotia.event;

public class NotesCommentEvent {

    public boolean isComment;

    public NotesCommentEvent(boolean isComment) {
        this.isComment = isComment;
    }
}
