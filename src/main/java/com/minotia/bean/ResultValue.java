package com.minotia.bean;

import org.json.JSONObject;

/**
 * The body of a server answer to an action: a flag, a new id and a count. A null body keeps the
 * defaults (false, 0, -1).
 */
public class ResultValue {

	private boolean flag;
	private long id;
	/** -1 means no count was sent */
	private int number = -1;

	public void decoding(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		this.flag = jsonObject.optBoolean("flag", false);
		this.id = jsonObject.optLong("id", 0);
		this.number = jsonObject.optInt("number", -1);
	}

	public boolean isFlag() {
		return flag;
	}

	public long getId() {
		return id;
	}

	public int getNumber() {
		return number;
	}
}
