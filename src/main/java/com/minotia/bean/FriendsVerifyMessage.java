/*
 * Decodes friend verification messages, singly or from an array, into an id, the message text and
 * its status.
 */
package com.minotia.bean;

import com.minotia.util.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友验证消息. status is "APPROVING" until the target accepts, then "PASS".
 */
public class FriendsVerifyMessage implements Serializable {

	private static final long serialVersionUID = -6017431283460926180L;

	private Long id;
	private String content;
	private String status;

	public void decoding(JSONObject jsonObject) throws JSONException {
		// Boxed here, so after decoding id is 0L rather than null when the key is missing.
		this.id = jsonObject.optLong("id", 0);
		this.content = JSONUtils.getString(jsonObject, "content");
		this.status = JSONUtils.getString(jsonObject, "status");
	}

	/**
	 * Empty list for a null array. Any exception stops the loop and keeps what was decoded.
	 */
	public static ArrayList<FriendsVerifyMessage> decoding(JSONArray jsonArray) {
		ArrayList<FriendsVerifyMessage> list = new ArrayList<FriendsVerifyMessage>();
		if (jsonArray == null) {
			return list;
		}
		try {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				FriendsVerifyMessage message = new FriendsVerifyMessage();
				// A non-object element throws at the cast, and the caught exception ends the loop:
				// a list of three with a string in the middle gives one message.
				message.decoding((JSONObject) jsonArray.get(i));
				list.add(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public Long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Holds the raw server value; callers compare it with "APPROVING" or "PASS".
	 */
	public String getStatus() {
		return status;
	}
}
