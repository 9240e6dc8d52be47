/*
 * Holds what one JSON object reports for a phone number: a matching UserDetail if present, plus
 * registered and friend flags. The instance decoding reads one object, and the static decoding
 * applies it to each element of an array.
 */
package com.minotia.bean;

import com.minotia.util.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateUserValue implements Serializable {

	private static final long serialVersionUID = -888036987797268448L;

	private UserDetail userDetail;
	private boolean isFriend;
	private boolean isRegistered;
	private String phoneNumber;

	public ValidateUserValue() {

	}

	public void decoding(JSONObject json) throws JSONException {
		JSONObject userDetailJSON = json.optJSONObject("userDetail");
		// userDetail stays null when the JSON has no "userDetail" object, or keeps its earlier
		// value on a reused instance.
		if (userDetailJSON != null){
			userDetail = new UserDetail();
			userDetail.decoding(userDetailJSON);
		}
		// The JSON keys are "registered" and "friend", not the field names; missing ones read as
		// false.
		isRegistered = json.optBoolean("registered");
		isFriend = json.optBoolean("friend");
		phoneNumber = JSONUtils.getString(json, "phoneNumber");
	}

	/**
	 * A null array yields an empty list. Only JSONException is caught here, and a failure partway
	 * keeps the values added before it.
	 */
	public static ArrayList<ValidateUserValue> decoding(JSONArray json) {
		ArrayList<ValidateUserValue> values = new ArrayList<ValidateUserValue>();
		if (json == null){
			return values;
		}
		try {
			JSONObject object;
			ValidateUserValue value;
			int length = json.length();
			for (int i = 0; i < length; i++) {
				object = (JSONObject) json.get(i);
				value = new ValidateUserValue();
				value.decoding(object);
				values.add(value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return values;
	}

	public UserDetail getUserDetail() {
		return userDetail;
	}

	public void setUserDetail(UserDetail userDetail) {
		this.userDetail = userDetail;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean friend) {
		isFriend = friend;
	}

	public boolean isRegistered() {
		return isRegistered;
	}

	public void setRegistered(boolean registered) {
		isRegistered = registered;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}
