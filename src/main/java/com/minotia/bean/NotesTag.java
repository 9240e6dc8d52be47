/*
 * Decodes a note's tag from JSON and derives its image key from the id.
 */
package com.minotia.bean;

import com.minotia.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签 of a note
 */
public class NotesTag implements Serializable {

	private static final long serialVersionUID = 1598310726651240512L;

	private long id;
	private String name;
	private String content;
	/** image key under the bucket "notes": the id as a string */
	public String key;

	public void decoding(JSONObject jsonObject) throws JSONException {
		this.id = jsonObject.optLong("id", 0);
		this.name = JSONUtils.getString(jsonObject, "name");
		this.content = JSONUtils.getString(jsonObject, "content");
		// Runs after id is read, so a tag without an "id" gets key "0". setId later leaves key
		// unchanged.
		this.key = String.valueOf(id);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
