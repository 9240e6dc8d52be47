package com.minotia.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article to publish: a talk's title, content and author, plus its type (CEO or TOP100); the image token is
 * type + "." + the new id.
 */
public class ArticleValue extends NotesValue {

	private String type;

	/**
	 * Returns null rather than throwing when a put fails, so callers must check for null. A null
	 * field leaves its key out.
	 */
	@Override
	public JSONObject encoding() {
		JSONObject obj = super.encoding();
		try {
			if (obj != null) {
				obj.put("type", type);
			}
		} catch (JSONException e) {
			obj = null;
			e.printStackTrace();
		}
		return obj;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
