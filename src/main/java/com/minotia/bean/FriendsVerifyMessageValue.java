/*
 * Pairs one friend-verification message with a sender UserDetail and a login flag, decoded from a
 * JSON object. The static decoding turns a JSON array into a list by running the instance decoding
 * on each element in order.
 */
package com.minotia.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsVerifyMessageValue implements Serializable {

	private static final long serialVersionUID = 4162759494484453143L;

	private FriendsVerifyMessage message;

	private UserDetail sourceUserDetail;

	private boolean isLogin;

	public FriendsVerifyMessageValue() {
	}

	/**
	 * The nested "message" and "sourceUserDetail" objects are decoded only when present, so either
	 * field can stay null; login defaults to false.
	 */
	public void decoding(JSONObject obj) throws JSONException {
		JSONObject messageObj = obj.optJSONObject("message");
		if (messageObj != null) {
			this.message = new FriendsVerifyMessage();
			this.message.decoding(messageObj);
		}

		JSONObject userObj = obj.optJSONObject("sourceUserDetail");
		if (userObj != null) {
			sourceUserDetail = new UserDetail();
			sourceUserDetail.decoding(userObj);
		}
		isLogin = obj.optBoolean("login", false);
	}

	/**
	 * Never returns null: a null array gives an empty list. Any failure, such as a non-object
	 * element or a decoding error, is printed and ends the loop, so the list keeps only the
	 * elements decoded before it; for example, if element 2 of 5 fails, the list holds elements 0
	 * and 1.
	 */
	public static ArrayList<FriendsVerifyMessageValue> decoding(JSONArray array) {
		ArrayList<FriendsVerifyMessageValue> list;
		if (array == null) {
			list = new ArrayList<FriendsVerifyMessageValue>();
		} else {
			list = new ArrayList<FriendsVerifyMessageValue>();
			try {
				int count = array.length();
				for (int i = 0; i < count; i++) {
					JSONObject obj = (JSONObject) array.get(i);

					FriendsVerifyMessageValue value = new FriendsVerifyMessageValue();
					value.decoding(obj);
					list.add(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * @return the message
	 */
	public FriendsVerifyMessage getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(FriendsVerifyMessage message) {
		this.message = message;
	}

	/**
	 * @return the sourceUserDetail
	 */
	public UserDetail getSourceUserDetail() {
		return sourceUserDetail;
	}

	/**
	 * @param sourceUserDetail
	 *            the sourceUserDetail to set
	 */
	public void setSourceUserDetail(UserDetail sourceUserDetail) {
		this.sourceUserDetail = sourceUserDetail;
	}

	/**
	 * @return the isLogin
	 */
	public boolean isLogin() {
		return isLogin;
	}

	/**
	 * @param isLogin
	 *            the isLogin to set
	 */
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

}
