package com.minotia.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业资讯
 */
public class EnterpriseInformation extends Resource implements Serializable {

	private static final long serialVersionUID = 5349470383021478650L;

	private Company company;
	/** image key under the bucket "enterpriseInformation": the id as a string */
	public String key;

	@Override
	public void decoding(JSONObject jsonObject) throws JSONException {
		super.decoding(jsonObject);
		JSONObject companyJson = jsonObject.optJSONObject("company");
		if (companyJson != null) {
			this.company = new Company();
			company.decoding(companyJson);
		}
		this.key = String.valueOf(jsonObject.optLong("id", 0));
	}

	/**
	 * Empty list for a null array. Any exception stops the loop and keeps what was decoded.
	 */
	public static ArrayList<EnterpriseInformation> decoding(JSONArray jsonArray) {
		ArrayList<EnterpriseInformation> list = new ArrayList<EnterpriseInformation>();
		if (jsonArray == null) {
			return list;
		}
		try {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				EnterpriseInformation information = new EnterpriseInformation();
				information.decoding((JSONObject) jsonArray.get(i));
				list.add(information);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public Company getCompany() {
		return company;
	}
}
