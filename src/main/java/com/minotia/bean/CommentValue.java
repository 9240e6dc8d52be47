package com.minotia.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentValue {
	private Long articleId;

	private Long notesId;
	
	private Long userDetailId;
	
	private Long targetUserDetailId;
	
	private String content;
	
	private long  parentCommentId;

	private User user;

	/**
	 * Builds the outgoing comment and returns null instead of throwing if a put fails, so callers
	 * must check for null. A null Long id leaves its key out of the object. parentCommentId is a
	 * primitive, so it is always written, and is 0 when never set.
	 */
	public JSONObject encoding() {
		JSONObject obj =null;
		try {
			obj = new JSONObject();
			obj.put("articleId", getArticleId());
			obj.put("notesId", getNotesId());
			obj.put("userDetailId", getUserDetailId());
			obj.put("targetUserDetailId", getTargetUserDetailId());
			obj.put("content", getContent());
			obj.put("parentCommentId", getParentCommentId());
		} catch (JSONException e) {
			obj=null;
			e.printStackTrace();
		}
		return obj;

	}

	/**
	 * @return the articleId
	 */
	public Long getArticleId() {
		return articleId;
	}

	/**
	 * @param articleId
	 *            the articleId to set
	 */
	public void setArticleId(Long articleId) {
		this.articleId = articleId;
	}

	/**
	 * @return the notesId
	 */
	public Long getNotesId() {
		return notesId;
	}

	/**
	 * @param notesId
	 *            the notesId to set
	 */
	public void setNotesId(Long notesId) {
		this.notesId = notesId;
	}

	/**
	 * @return the userDetailId
	 */
	public Long getUserDetailId() {
		return userDetailId;
	}

	/**
	 * @param userDetailId
	 *            the userDetailId to set
	 */
	public void setUserDetailId(Long userDetailId) {
		this.userDetailId = userDetailId;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	public long getParentCommentId() {
		return parentCommentId;
	}

	public void setParentCommentId(long parentCommentId) {
		this.parentCommentId = parentCommentId;
	}

	/**
	 * @return the targetUserDetailId
	 */
	public Long getTargetUserDetailId() {
		return targetUserDetailId;
	}

	/**
	 * @param targetUserDetailId the targetUserDetailId to set
	 */
	public void setTargetUserDetailId(Long targetUserDetailId) {
		this.targetUserDetailId = targetUserDetailId;
	}    
}
