package com.minotia.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsMessageValue implements Serializable{

	private static final long serialVersionUID = 2364135563917823637L;

	private String content;
	
	private Long sourceUserId;
	
	private Long targetUserDetailId;
	
	public FriendsMessageValue(){
		
	}
	
	/**
	 * Returns null rather than throwing when a put fails, so callers must check for null. A null
	 * field leaves its key out of the result, and content is written as given.
	 */
	public JSONObject encoding(){
		JSONObject obj=null;
		try {
			obj = new JSONObject();
			obj.put("content", getContent());
			obj.put("sourceUserId", getSourceUserId());
			obj.put("targetUserDetailId", getTargetUserDetailId());
					
		} catch (JSONException e) {
			obj=null;
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the sourceUserId
	 */
	public Long getSourceUserId() {
		return sourceUserId;
	}

	/**
	 * @param sourceUserId the sourceUserId to set
	 */
	public void setSourceUserId(Long sourceUserId) {
		this.sourceUserId = sourceUserId;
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
