/*
 * Holds a talk decoded from the server, on top of the shared title, content, counts and author
 * that Resource reads. It adds an id, the forwarded article's id and an optional tag. The five
 * local columns are never read from JSON and are filled only through their setters.
 */
package com.minotia.bean;

import com.minotia.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 便签 (a talk). articleId is empty for a plain talk and holds the article id of a forwarded
 * article. notesId, imagePath, tagType, time and html are the local database columns (NotesDao).
 */
public class Notes extends Resource implements Serializable {

	private static final long serialVersionUID = -2302207541618326528L;

	private Long id;
	private String articleId;
	private NotesTag tag;

	/**
	 * Not touched by decoding; a decoded note leaves these null until its setters run.
	 */
	private String notesId;
	private String imagePath;
	private String tagType;
	private String time;
	private String html;

	@Override
	public void decoding(JSONObject jsonObject) throws JSONException {
		// Runs first, so the shared fields are filled before the note's own id and tag.
		super.decoding(jsonObject);
		// Resource keeps no id, so it is read here; a missing key gives 0L.
		this.id = jsonObject.optLong("id", 0);
		this.articleId = JSONUtils.getString(jsonObject, "articleId");
		JSONObject tagObject = jsonObject.optJSONObject("tag");
		// Without a "tag" object, tag keeps its earlier value, which is null on a fresh instance.
		if (tagObject != null) {
			this.tag = new NotesTag();
			this.tag.decoding(tagObject);
		}
	}

	public Long getId() {
		return id;
	}

	public String getArticleId() {
		return articleId;
	}

	public NotesTag getTag() {
		return tag;
	}

	public void setTag(NotesTag tag) {
		this.tag = tag;
	}

	public String getNotesId() {
		return notesId;
	}

	public void setNotesId(String notesId) {
		this.notesId = notesId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getTagType() {
		return tagType;
	}

	public void setTagType(String tagType) {
		this.tagType = tagType;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}
}
