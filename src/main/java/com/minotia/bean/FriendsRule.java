/*
 * Reads one integer, friendsNumber, from a JSON object; a missing key or one that is not a number
 * gives 0.
 */
package com.minotia.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsRule {
    private int friendsNumber;

    public void decoding(JSONObject jsonObj) throws JSONException {
        this.friendsNumber = jsonObj.optInt("friendsNumber", 0);

    }

    public int getFriendsNumber() {
        return friendsNumber;
    }

    public void setFriendsNumber(int friendsNumber) {
        this.friendsNumber = friendsNumber;
    }
}
