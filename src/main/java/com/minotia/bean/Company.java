/*
 * Turns a company between its JSON form and fields that the client can edit. encoding writes only
 * the eight scalar fields and sends neither types nor user. decoding fills every field, including
 * the nested types list and user. A decoded company always has a non-null id, because a missing
 * "id" becomes 0L; encoding then sends "id": 0 rather than leaving the key out.
 */
package com.minotia.bean;

import com.minotia.util.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业. id is null for a company not yet applied for; identityAttachment holds a local path or an
 * image URL on the client.
 */
public class Company implements Serializable {

	private static final long serialVersionUID = 2781541385062245309L;

	private Long id;
	private String name;
	private String legalPerson;
	private String email;
	private String phone;
	private String address;
	private String description;
	private String identityAttachment;
	/**
	 * Starts as an empty list, so getTypes never returns null, even before decoding.
	 */
	private List<EnterpriseType> types = new ArrayList<EnterpriseType>();
	private User user;

	public Company() {
	}

	/**
	 * Returns null if a put fails. A null id leaves the key out, which the server reads as a new
	 * application.
	 */
	public JSONObject encoding() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			// Only a company built on the client and given no setId has a null id here; one from
			// decoding carries at least 0.
			obj.put("id", getId());
			obj.put("name", getName());
			obj.put("legalPerson", getLegalPerson());
			obj.put("email", getEmail());
			obj.put("phone", getPhone());
			obj.put("address", getAddress());
			obj.put("description", getDescription());
			obj.put("identityAttachment", getIdentityAttachment());
		} catch (JSONException e) {
			obj = null;
			e.printStackTrace();
		}
		return obj;
	}

	public void decoding(JSONObject jsonObject) throws JSONException {
		// optLong boxes to Long, so a body without "id" gives 0L, not null.
		this.id = jsonObject.optLong("id", 0);
		this.name = JSONUtils.getString(jsonObject, "name");
		this.legalPerson = JSONUtils.getString(jsonObject, "legalPerson");
		this.email = JSONUtils.getString(jsonObject, "email");
		this.phone = JSONUtils.getString(jsonObject, "phone");
		this.address = JSONUtils.getString(jsonObject, "address");
		this.description = JSONUtils.getString(jsonObject, "description");
		this.identityAttachment = JSONUtils.getString(jsonObject, "identityAttachment");
		// EnterpriseType.decoding returns an empty list for a missing array, so types stays
		// non-null after this.
		this.types = EnterpriseType.decoding(jsonObject.optJSONArray("types"));
		// user is set only when the body has a "user" object; otherwise it keeps its earlier
		// value, which is null on a fresh instance.
		JSONObject userJson = jsonObject.optJSONObject("user");
		if (userJson != null) {
			this.user = new User();
			user.decoding(userJson);
		}
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLegalPerson() {
		return legalPerson;
	}

	public void setLegalPerson(String legalPerson) {
		this.legalPerson = legalPerson;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIdentityAttachment() {
		return identityAttachment;
	}

	public void setIdentityAttachment(String identityAttachment) {
		this.identityAttachment = identityAttachment;
	}

	public List<EnterpriseType> getTypes() {
		return types;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
