/*
 * Wraps a list of UserDetail objects and a login flag, both read from one JSON object by decoding.
 */
package com.minotia.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailListValue implements Serializable {

	private static final long serialVersionUID = 7057723815948930091L;
	
	private List<UserDetail> userDetails;
	private boolean isLogin;

	public UserDetailListValue() {

	}

	public void decoding(JSONObject json) throws JSONException {
		// Starting from a fresh empty list means a missing "userDetails" array leaves an empty
		// list rather than null or data from an earlier decode.
		userDetails = new ArrayList<UserDetail>();
		JSONArray userListJSON = json.optJSONArray("userDetails");
		if (userListJSON != null){
			userDetails = UserDetail.decoding(userListJSON);
		}
		isLogin = json.optBoolean("isLogin", false);
	}

	public List<UserDetail> getUserDetails() {
		return userDetails;
	}

	public void setUserDetails(List<UserDetail> userDetails) {
		this.userDetails = userDetails;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

}
