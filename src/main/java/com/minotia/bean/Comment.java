/*
 * Abstract base for comments decoded from JSON. decoding fills the shared text, time, counters and
 * the two nested user records, and a subclass overrides decoding, calls it first, then adds its
 * own fields. resourceType and resourceId are set only by the two-argument constructor and never
 * by decoding, and parentComment is left for subclasses or setParentComment to fill.
 */
package com.minotia.bean;

import com.minotia.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Comment {
	protected String resourceType;

	protected Long resourceId;

	/**
	 * Protected so subclass decoding can assign it directly; the base decoding never sets it.
	 */
	protected Comment parentComment;

	private String comment;

	private String commentTime;

	private int identificationNumber;

	private boolean alreadyView;

	private UserDetail userDetail;

	private UserDetail targetUserDetail;

	private int index;

	public Comment() {
	}

	public Comment(String resourceType, Long resourceId) {
		this.resourceType = resourceType;
		this.resourceId = resourceId;
	}

	/**
	 * Missing keys fall back to defaults: 0 for identificationNumber and index, false for
	 * alreadyView. userDetail and targetUserDetail are assigned only inside their null checks, so
	 * an absent object leaves them null, or keeps an earlier value if decoding runs twice.
	 */
	public void decoding(JSONObject obj) throws JSONException {
		this.comment = JSONUtils.getString(obj, "comment");
		this.commentTime = JSONUtils.getString(obj, "commentTime");
		this.identificationNumber = obj.optInt("identificationNumber", 0);
		this.alreadyView = obj.optBoolean("alreadyView");

		JSONObject userObj = obj.optJSONObject("userDetail");
		if (userObj != null) {
			userDetail = new UserDetail();
			userDetail.decoding(userObj);
		}

		JSONObject targetUserObj = obj.optJSONObject("targetUserDetail");
		if (targetUserObj != null) {
			targetUserDetail = new UserDetail();
			targetUserDetail.decoding(targetUserObj);
		}

		this.index = obj.optInt("index", 0);
	}

	public Comment getParentComment() {
		return parentComment;
	}

	public void setParentComment(Comment parentComment) {
		this.parentComment = parentComment;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public int getIdentificationNumber() {
		return identificationNumber;
	}

	public void setIdentificationNumber(int identificationNumber) {
		this.identificationNumber = identificationNumber;
	}

	public boolean isAlreadyView() {
		return alreadyView;
	}

	public void setAlreadyView(boolean alreadyView) {
		this.alreadyView = alreadyView;
	}

	public UserDetail getUserDetail() {
		return userDetail;
	}

	public void setUserDetail(UserDetail userDetail) {
		this.userDetail = userDetail;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public UserDetail getTargetUserDetail() {
		return targetUserDetail;
	}

	public void setTargetUserDetail(UserDetail targetUserDetail) {
		this.targetUserDetail = targetUserDetail;
	}
}
