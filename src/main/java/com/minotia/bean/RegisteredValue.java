package com.minotia.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A registration. The account is the user name and the phone.
 */
public class RegisteredValue {

	private String userName;
	private String password;
	private String nickname;
	private String phone;
	private String email;
	private String address;

	/**
	 * Returns null rather than throwing when a put fails, so callers must check for null. A null
	 * field leaves its key out.
	 */
	public JSONObject encoding() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("userName", userName);
			obj.put("password", password);
			obj.put("nickname", nickname);
			obj.put("phone", phone);
			obj.put("email", email);
			obj.put("address", address);
		} catch (JSONException e) {
			obj = null;
			e.printStackTrace();
		}
		return obj;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
