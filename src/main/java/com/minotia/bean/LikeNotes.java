/*
 * Holds the Notes and UserDetail objects nested under "notes" and "userDetail", plus an
 * alreadyView flag, all decoded from a JSON object. The static decoding builds a list by decoding
 * each array element in order.
 */
package com.minotia.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeNotes implements Serializable {

    private static final long serialVersionUID = -3315501516345997718L;


    private Notes notes;

    private UserDetail userDetail;

    private boolean alreadyView;

    /**
     * Each nested object is decoded only when present, so notes and userDetail stay null when
     * their keys are missing; alreadyView defaults to false.
     */
    public void decoding(JSONObject jobj) throws JSONException {

        JSONObject notesObj = jobj.optJSONObject("notes");
        if (notesObj != null) {
            this.notes = new Notes();
            this.notes.decoding(notesObj);
        }

        JSONObject userDetailObj = jobj.optJSONObject("userDetail");
        if (userDetailObj != null) {
            this.userDetail = new UserDetail();
            this.userDetail.decoding(userDetailObj);
        }

        alreadyView = jobj.optBoolean("alreadyView", false);
    }

    /**
     * Returns an empty list for a null array. Only JSONException is caught: it ends the loop and
     * keeps the elements already added. A ClassCastException from a non-object element is not
     * caught and propagates to the caller.
     */
    public static ArrayList<LikeNotes> decoding(JSONArray array) {
        ArrayList<LikeNotes> list;
        if (array == null) {
            list = new ArrayList<LikeNotes>();
        } else {
            list = new ArrayList<LikeNotes>();
            try {
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    LikeNotes likeNotes = new LikeNotes();
                    likeNotes.decoding(obj);
                    list.add(likeNotes);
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

    public void setNotes(Notes notes) {
        this.notes = notes;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    public boolean isAlreadyView() {
        return alreadyView;
    }

    public void setAlreadyView(boolean alreadyView) {
        this.alreadyView = alreadyView;
    }
}
