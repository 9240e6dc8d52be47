/*
 * Carries a list of user details together with a separate total count, userCCount, both read from
 * one JSON object by decoding.
 */
package com.minotia.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户关注实体类
 * 
 * 
 */
public class AttentionValue implements Serializable {

	private static final long serialVersionUID = -7990575541888915816L;
	/** 用户详细 */
	private List<UserDetail> userDetails;
	/** 总共数量 */
	private int userCCount;

	public void decoding(JSONObject jsonObject) throws JSONException {
		// 得到用户详细（关注用户）
		JSONArray jsonArray = jsonObject.optJSONArray("userDetails");
		this.userDetails = UserDetail.decoding(jsonArray);
		// The count is read independently of the list and defaults to 0, so it need not equal the
		// list's size.
		this.userCCount = jsonObject.optInt("userCCount", 0);
	}

	public List<UserDetail> getUserDetails() {
		return userDetails;
	}

	public int getUserCCount() {
		return userCCount;
	}

	public void setUserDetails(List<UserDetail> userDetails) {
		this.userDetails = userDetails;
	}

	public void setUserCCount(int userCCount) {
		this.userCCount = userCCount;
	}
}
