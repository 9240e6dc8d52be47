/*
 * Holds the fields shared by published items and turns them to and from JSON. Subclasses call
 * decoding from their own decoding, then read their extra keys. encoding returns null if a put
 * fails.
 */
package com.minotia.bean;

import com.minotia.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields shared by published resources (articles, notes, enterprise information).
 */
public abstract class Resource implements Serializable {

	private static final long serialVersionUID = 6215838409120349851L;

	private String title;
	private String publishTime;
	private String content;
	private int likeNumber;
	private int commentNumber;
	private UserDetail userDetail;

	/**
	 * likeNumber and commentNumber are always written. The nested userDetail is written only when
	 * one is set.
	 */
	public JSONObject encoding() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("title", getTitle());
			jsonObject.put("publishTime", getPublishTime());
			jsonObject.put("content", getContent());
			// Written even when never decoded; they then default to 0.
			jsonObject.put("likeNumber", getLikeNumber());
			jsonObject.put("commentNumber", getCommentNumber());
			if (getUserDetail() != null) {
				jsonObject.put("userDetail", getUserDetail().encoding());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	public void decoding(JSONObject jsonObject) throws JSONException {
		this.title = JSONUtils.getString(jsonObject, "title");
		this.publishTime = JSONUtils.getString(jsonObject, "publishTime");
		this.content = JSONUtils.getString(jsonObject, "content");
		// optInt gives 0 for a missing count or one that is not a number, so a count is never
		// negative from decoding.
		this.likeNumber = jsonObject.optInt("likeNumber", 0);
		this.commentNumber = jsonObject.optInt("commentNumber", 0);
		// userDetail is replaced only when the body has an object; otherwise it keeps its earlier
		// value.
		JSONObject userDetailJson = jsonObject.optJSONObject("userDetail");
		if (userDetailJson != null) {
			this.userDetail = new UserDetail();
			userDetail.decoding(userDetailJson);
		}
	}

	public String getTitle() {
		return title;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getLikeNumber() {
		return likeNumber;
	}

	public int getCommentNumber() {
		return commentNumber;
	}

	public UserDetail getUserDetail() {
		return userDetail;
	}
}
