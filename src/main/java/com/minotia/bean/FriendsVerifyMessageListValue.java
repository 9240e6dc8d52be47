/*
 * Decodes a list of FriendsVerifyMessage from the "messages" array, together with a login flag.
 */
package com.minotia.bean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsVerifyMessageListValue {
    private static final long serialVersionUID = 4162759494484453143L;

    private ArrayList<FriendsVerifyMessage> messages;

    private boolean isLogin;

    public void decoding(JSONObject obj) throws JSONException {
        this.messages = FriendsVerifyMessage.decoding(obj.optJSONArray("messages"));
        // The JSON key is "login", not "isLogin"; a missing key leaves the flag false.
        isLogin = obj.optBoolean("login", false);
    }

    public ArrayList<FriendsVerifyMessage> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<FriendsVerifyMessage> messages) {
        this.messages = messages;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }
}
