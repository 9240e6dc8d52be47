package com.minotia.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An enterprise article to publish for a company: a talk's title, content and author, plus the company.
 */
public class EnterpriseInfomationValue extends NotesValue {

	private Long companyId;

	/**
	 * Returns null rather than throwing when a put fails, so callers must check for null. A null
	 * field leaves its key out.
	 */
	@Override
	public JSONObject encoding() {
		JSONObject obj = super.encoding();
		try {
			if (obj != null) {
				obj.put("companyId", companyId);
			}
		} catch (JSONException e) {
			obj = null;
			e.printStackTrace();
		}
		return obj;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}
}
