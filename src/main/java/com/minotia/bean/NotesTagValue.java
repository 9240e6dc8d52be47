package com.minotia.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tag sent to the server. id names the tag to edit; a null id (add) leaves the key out.
 */
public class NotesTagValue {

	private Long id;
	private String name;
	private String content;

	/**
	 * Returns null rather than throwing when a put fails, so callers must check for null.
	 */
	public JSONObject encoding() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("id", id);
			obj.put("name", name);
			obj.put("content", content);
		} catch (JSONException e) {
			obj = null;
			e.printStackTrace();
		}
		return obj;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
