/*
 * Holds an account. It is built from a name and password or decoded from JSON.
 */
package com.minotia.bean;

import com.minotia.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户 (account)
 */
public class User implements Serializable {

	private static final long serialVersionUID = -3186459209427372351L;

	private long userId;
	private String userName;
	private String password;

	public User() {
	}

	/**
	 * Only this constructor sets password; decoding never reads it, so a decoded user has a null
	 * password.
	 */
	public User(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public void decoding(JSONObject jsonObject) throws JSONException {
		// The server's "id" key fills userId; when it is missing, userId is 0.
		this.userId = jsonObject.optLong("id", 0);
		this.userName = JSONUtils.getString(jsonObject, "userName");
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
