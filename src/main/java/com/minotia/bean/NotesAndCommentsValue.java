/*
 * Bundles a note with its comments, likes, image URLs and a like flag, all decoded from one JSON
 * object. The comments are handed to NotesComment.decoding, and the two string lists are copied
 * element by element. The static decoding maps a JSON array to a list of these objects, one per
 * element in order.
 */
package com.minotia.bean;

import com.minotia.util.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 帖子和评论
 */
public class NotesAndCommentsValue implements Serializable {

    private static final long serialVersionUID = 2159279107993253690L;

    private Notes notes;

    private List<NotesComment> comments;

    private List<String> likes;

    private List<String> imageUrls;

    private boolean like;

    public NotesAndCommentsValue() {
    }


    public void decoding(JSONObject obj) throws JSONException {
        JSONObject notesObj = obj.optJSONObject("notes");
        if (notesObj != null) {
            this.notes = new Notes();
            this.notes.decoding(notesObj);
        }

        // The JSON key is "commentValues", not "comments". NotesComment.decoding returns an empty
        // list for a missing array, so comments is never null after decoding.
        this.comments = NotesComment.decoding(obj.optJSONArray("commentValues"));

        // likes and imageUrls are each replaced by a new list on every decoding. A list is left
        // empty when JSONUtils.isEmptyArray reports its array as empty; otherwise optString turns
        // each element into a string, so a number 7 becomes "7".
        this.likes = new ArrayList<String>();
        JSONArray likeArray = obj.optJSONArray("likes");
        if (!JSONUtils.isEmptyArray(likeArray)) {
            int count = likeArray.length();
            for (int i = 0; i < count; i++) {
                this.likes.add(likeArray.optString(i));
            }
        }

        this.imageUrls = new ArrayList<String>();
        JSONArray imageUrlArray = obj.optJSONArray("imageUrls");
        if (!JSONUtils.isEmptyArray(imageUrlArray)) {
            int count = imageUrlArray.length();
            for (int i = 0; i < count; i++) {
                this.imageUrls.add(imageUrlArray.optString(i));
            }
        }

        this.like = obj.optBoolean("like", false);
    }

    /**
     * Returns an empty list for a null array. A JSONException ends the loop and keeps the values
     * already added, while a non-object element raises a ClassCastException that reaches the
     * caller.
     */
    public static ArrayList<NotesAndCommentsValue> decoding(JSONArray array) {
        ArrayList<NotesAndCommentsValue> list;
        if (array == null) {
            list = new ArrayList<NotesAndCommentsValue>();
        } else {
            list = new ArrayList<NotesAndCommentsValue>();
            try {
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    NotesAndCommentsValue value = new NotesAndCommentsValue();
                    value.decoding(obj);
                    list.add(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public Notes getNotes() {
        return notes;
    }

    public List<NotesComment> getComments() {
        return comments;
    }

    public void setNotes(Notes notes) {
        this.notes = notes;
    }

    public void setComments(List<NotesComment> comments) {
        this.comments = comments;
    }

    public List<String> getLikes() {
        return likes;
    }

    public void setLikes(List<String> likes) {
        this.likes = likes;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }
}
