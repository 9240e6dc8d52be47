/*
 * Models one request to act as a company, built from server JSON. The instance decoding fills the
 * fields and decodes the nested company only when it is present. The static decoding maps a JSON
 * array to a list by decoding each element the same way.
 */
package com.minotia.bean;

import com.minotia.util.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业扮演权限， 通过审核过后才能扮演企业
 * 
 * 
 */
public class ApplicationAccess implements Serializable {

	private static final long serialVersionUID = -5677220518456261030L;

	/** ID */
	private long id;
	/** 审批意见 */
	private String approve;
	/** 是否已经付款 */
	private boolean alreadyPaid;
	/** 申请时间 */
	private String applicationTime;
	/** 申请的企业 */
	private Company company;

	/**
	 * Missing fields fall back to defaults: id becomes 0 and alreadyPaid becomes false. company
	 * stays null when its key is absent or is not an object.
	 */
	public void decoding(JSONObject jsonObject) throws JSONException {
		// 得到ID
		this.id = jsonObject.optLong("id", 0);
		// 得到审批意见
		this.approve = JSONUtils.getString(jsonObject, "approve");
		// 得到是否付款
		this.alreadyPaid = jsonObject.optBoolean("alreadyPaid", false);
		// 得到申请时间
		this.applicationTime = JSONUtils.getString(jsonObject, "applicationTime");
		// 得到企业
		JSONObject companyJson = jsonObject.optJSONObject("company");
		if (companyJson != null) {
			this.company = new Company();
			company.decoding(companyJson);
		}
	}

	/**
	 * 企业扮演转化
	 * 
	 * @param jsonArray
	 * @return
	 */
	public static ArrayList<ApplicationAccess> decoding(JSONArray jsonArray) {
		ArrayList<ApplicationAccess> list;
		// A null array gives an empty list rather than null, so callers can iterate without a
		// check.
		if (jsonArray == null) {
			list = new ArrayList<ApplicationAccess>();
		} else {
			list = new ArrayList<ApplicationAccess>();
			// An element that is not an object, or that fails to decode, ends the loop. The list
			// keeps the entries decoded before it and is returned as is.
			try {
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					ApplicationAccess applicationAccess = new ApplicationAccess();
					applicationAccess.decoding(jsonObject);
					list.add(applicationAccess);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public String getApprove() {
		return approve;
	}

	public void setApprove(String approve) {
		this.approve = approve;
	}

	public boolean isAlreadyPaid() {
		return alreadyPaid;
	}

	public void setAlreadyPaid(boolean alreadyPaid) {
		this.alreadyPaid = alreadyPaid;
	}

	public String getApplicationTime() {
		return applicationTime;
	}

	public void setApplicationTime(String applicationTime) {
		this.applicationTime = applicationTime;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

}
