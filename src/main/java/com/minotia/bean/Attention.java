/*
 * Pairs a user with the list of user details for the users being followed, both decoded from one
 * JSON object.
 */
package com.minotia.bean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户关注实体类
 * 
 * 
 */
public class Attention {

	/** 用户 */
	private User user;
	/** 用户详细 */
	private List<UserDetail> userDetails;

	public void decoding(JSONObject jsonObject) throws JSONException {
		// 得到用户
		JSONObject userJson = jsonObject.optJSONObject("user");
		// user stays null when its key is absent. userDetails always comes from
		// UserDetail.decoding, even when the array itself is missing.
		if (userJson != null) {
			this.user = new User();
			this.user.decoding(userJson);
		}
		// 得到用户详细（关注用户）
		JSONArray jsonArray = jsonObject.optJSONArray("userDetails");
		this.userDetails = UserDetail.decoding(jsonArray);
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<UserDetail> getUserDetails() {
		return userDetails;
	}

	public void setUserDetails(List<UserDetail> userDetails) {
		this.userDetails = userDetails;
	}

}
