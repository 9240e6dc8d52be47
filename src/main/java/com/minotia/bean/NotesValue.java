package com.minotia.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A talk to publish.
 */
public class NotesValue {

	private String title;
	private String content;
	private long userDetailId;

	/**
	 * Returns null rather than throwing when a put fails, so callers must check for null. A null
	 * field leaves its key out.
	 */
	public JSONObject encoding() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("title", title);
			obj.put("content", content);
			obj.put("userDetailId", userDetailId);
		} catch (JSONException e) {
			obj = null;
			e.printStackTrace();
		}
		return obj;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUserDetailId(long userDetailId) {
		this.userDetailId = userDetailId;
	}
}
