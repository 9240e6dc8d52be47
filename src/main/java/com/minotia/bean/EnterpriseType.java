/*
 * Decodes enterprise types from a JSON object or array, keeping only the id and the name.
 */
package com.minotia.bean;

import com.minotia.util.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业类型
 */
public class EnterpriseType implements Serializable {

	private static final long serialVersionUID = -1830566118213957466L;

	private long typeId;
	private String name;

	public void decoding(JSONObject jsonObject) throws JSONException {
		// A missing or non-numeric "id" leaves typeId at 0.
		this.typeId = jsonObject.optLong("id", 0);
		this.name = JSONUtils.getString(jsonObject, "name");
	}

	/**
	 * Empty list for a null array. Any exception stops the loop and keeps what was decoded.
	 */
	public static ArrayList<EnterpriseType> decoding(JSONArray jsonArray) {
		ArrayList<EnterpriseType> list = new ArrayList<EnterpriseType>();
		if (jsonArray == null) {
			return list;
		}
		try {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				EnterpriseType type = new EnterpriseType();
				// The cast ends the loop at the first element that is not an object:
				// [{"id":1},"x",{"id":2}] gives a list with the single type 1.
				type.decoding((JSONObject) jsonArray.get(i));
				list.add(type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public long getTypeId() {
		return typeId;
	}

	public String getName() {
		return name;
	}
}
