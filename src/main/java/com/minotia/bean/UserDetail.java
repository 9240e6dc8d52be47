/*
 * Holds one user's profile fields, filled from a JSON object by decoding and written back to JSON
 * by encoding. decoding reads the fields, then derives header from the nickname through initHeader
 * and sets the public key from the id. Both are therefore current only after a decode. The static
 * decoding builds a list by running the instance decoding on each array element. The type field is
 * shared: decoding fills it from JSON, and getSignature replaces it with a random UUID when it is
 * empty or a rebuild is requested.
 */
package com.minotia.bean;

import android.text.TextUtils;

import com.minotia.util.CharacterParserUtils;
import com.minotia.util.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetail implements Serializable {

	private static final long serialVersionUID = 4274825407350706076L;

	private long userDetailId;
	private User user;
	private String nickname;
	private String phone;
	private String email;
	private String address;
	private String headPortrait;
	private String personalizedSignature;
	private boolean needVerify;
	private String verifyExplanation;
	private boolean viewPhone;
	private boolean searchByPhone;
	private int mValue;
	private String type;
	private String header;
	
	/**
	 * Set only by decoding, as "userDetail." followed by the id. For id 42 it becomes
	 * "userDetail.42", and with no id in the JSON it becomes "userDetail.0".
	 */
	public String key;
	
	/**
	 * Replaces type with a new random UUID string when it is null, empty or rebuild is true, then
	 * returns it. The stored value is what later calls and getType return.
	 */
	public String getSignature(boolean rebuild){
		if (TextUtils.isEmpty(type) || rebuild) {
			type = UUID.randomUUID().toString();
		}
		return type;
	}

	public UserDetail() {

	}
	
	/**
	 * Writes ten keys; user, personalizedSignature, mValue, type and header are left out. On a
	 * JSONException the stack trace is printed and null is returned, so callers must check for
	 * null.
	 */
	public JSONObject encoding(){
		JSONObject object = new JSONObject();
		try {
			object.put("id", getUserDetailId());
			object.put("nickname", getNickname());
			object.put("phone", getPhone());
			object.put("email", getEmail());
			object.put("address", getAddress());
			object.put("headPortrait", "");
			object.put("needVerify", isNeedVerify());
			object.put("verifyExplanation", getVerifyExplanation());
			object.put("viewPhone", isViewPhone());
			object.put("searchByPhone", isSearchByPhone());
		} catch (JSONException e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

	public void decoding(JSONObject json) throws JSONException {
		JSONObject userJSON = json.optJSONObject("user");
		// user is replaced only when a "user" object is present, so decoding into a reused
		// instance otherwise keeps the old user.
		if (userJSON != null){
			user = new User();
			user.decoding(userJSON);
		}
		
		// A missing id or mValue reads as 0, and missing booleans read as false.
		userDetailId = json.optLong("id", 0);
		nickname = JSONUtils.getString(json, "nickname");
		phone = JSONUtils.getString(json, "phone");
		email = JSONUtils.getString(json, "email");
		address = JSONUtils.getString(json, "address");
		headPortrait = JSONUtils.getString(json, "headPortrait");
		
		personalizedSignature = JSONUtils.getString(json, "personalizedSignature");
		
		needVerify = json.optBoolean("needVerify");
		verifyExplanation = JSONUtils.getString(json, "verifyExplanation");
		viewPhone = json.optBoolean("viewPhone");
		searchByPhone = json.optBoolean("searchByPhone");
		mValue = json.optInt("mValue", 0);
		type = JSONUtils.getString(json, "type");
		
		// Runs after nickname is assigned, because the header is derived from it.
		initHeader(this.nickname);
		
		key = "userDetail."+userDetailId;
	}
	
	/**
	 * Takes the first character of the string getSelling returns and upper-cases it. A single
	 * letter A to Z becomes the header, and anything else gives "#". A string starting with "li"
	 * gives "L", and one starting with "3" gives "#".
	 */
	public void initHeader(String nickname){
		String pinyin = CharacterParserUtils.getInstance().getSelling(nickname);
		String sortString = pinyin.substring(0, 1).toUpperCase();
		// 正则表达式匹配
		if (sortString.matches("[A-Z]")) {
			setHeader(sortString);
		} else {
			setHeader("#");
		}
	}

	/**
	 * A null array gives an empty list. Any exception, including an element that is not a
	 * JSONObject, stops the loop and returns what was decoded so far. For three elements where the
	 * second fails, the list holds one.
	 */
	public static ArrayList<UserDetail> decoding(JSONArray json) {
		ArrayList<UserDetail> values = new ArrayList<UserDetail>();
		if (json == null){
			return values;
		}
		try {
			JSONObject object;
			UserDetail value;
			int length = json.length();
			for (int i = 0; i < length; i++) {
				object = (JSONObject) json.get(i);
				value = new UserDetail();
				value.decoding(object);
				values.add(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}

	public long getUserDetailId() {
		return userDetailId;
	}

	public void setUserDetailId(long userDetailId) {
		this.userDetailId = userDetailId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public boolean isNeedVerify() {
		return needVerify;
	}

	public void setNeedVerify(boolean needVerify) {
		this.needVerify = needVerify;
	}

	public String getVerifyExplanation() {
		return verifyExplanation;
	}

	public void setVerifyExplanation(String verifyExplanation) {
		this.verifyExplanation = verifyExplanation;
	}

	public boolean isViewPhone() {
		return viewPhone;
	}

	public void setViewPhone(boolean viewPhone) {
		this.viewPhone = viewPhone;
	}

	public boolean isSearchByPhone() {
		return searchByPhone;
	}

	public void setSearchByPhone(boolean searchByPhone) {
		this.searchByPhone = searchByPhone;
	}

	public String getPersonalizedSignature() {
		return personalizedSignature;
	}

	public void setPersonalizedSignature(String personalizedSignature) {
		this.personalizedSignature = personalizedSignature;
	}

	public int getmValue() {
		return mValue;
	}

	public void setmValue(int mValue) {
		this.mValue = mValue;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

}
