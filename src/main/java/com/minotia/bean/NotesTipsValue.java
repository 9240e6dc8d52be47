/*
 * Collects lists of note comments and liked-note entries, plus two counts, from one JSON object.
 * Both lists are handed to the static array decoders of NotesComment and LikeNotes.
 */
package com.minotia.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotesTipsValue implements Serializable {

    private static final long serialVersionUID = 3296710115653344858L;

    private ArrayList<NotesComment> notesComments;

    private ArrayList<LikeNotes> likeNotes;

    private int commentsNumber;

    private int likesNumber;

    public void decoding(JSONObject jsonObj) throws JSONException {
        // Both decoders return an empty list for a missing array, so neither list is null after
        // decoding.
        this.notesComments = NotesComment.decoding(jsonObj.optJSONArray("notesComments"));
        this.likeNotes = LikeNotes.decoding(jsonObj.optJSONArray("likeNotes"));
        // The counts come from their own keys rather than from the list sizes, so they can differ;
        // for example, commentsNumber 12 with 5 decoded comments stays 12. Missing keys give 0.
        this.commentsNumber = jsonObj.optInt("commentsNumber", 0);
        this.likesNumber = jsonObj.optInt("likesNumber", 0);

    }

    public ArrayList<NotesComment> getNotesComments() {
        return notesComments;
    }

    /**
     * @return the likeNotes
     */
    public ArrayList<LikeNotes> getLikeNotes() {
        return likeNotes;
    }

    /**
     * @return the commentsNumber
     */
    public int getCommentsNumber() {
        return commentsNumber;
    }

    /**
     * @return the likesNumber
     */
    public int getLikesNumber() {
        return likesNumber;
    }

    public void setNotesComments(ArrayList<NotesComment> notesComments) {
        this.notesComments = notesComments;
    }

    /**
     * @param likeNotes
     *            the likeNotes to set
     */
    public void setLikeNotes(ArrayList<LikeNotes> likeNotes) {
        this.likeNotes = likeNotes;
    }

    /**
     * @param commentsNumber
     *            the commentsNumber to set
     */
    public void setCommentsNumber(int commentsNumber) {
        this.commentsNumber = commentsNumber;
    }

    /**
     * @param likesNumber
     *            the likesNumber to set
     */
    public void setLikesNumber(int likesNumber) {
        this.likesNumber = likesNumber;
    }
}
