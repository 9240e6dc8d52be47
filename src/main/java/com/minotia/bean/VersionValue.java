/*
 * Holds a version string, its text content and an APK download URL, each read by decoding from the
 * JSON key of the same name.
 */
package com.minotia.bean;

import com.minotia.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionValue implements Serializable {

	private static final long serialVersionUID = -2976330416997612001L;
	private String version;
	private String content;
	private String apkDownloadUrl;

	public VersionValue() {

	}

	/**
	 * Each call overwrites all three fields, so a reused instance keeps nothing from a previous
	 * decode.
	 */
	public void decoding(JSONObject json) throws JSONException {
		version = JSONUtils.getString(json, "version");
		content = JSONUtils.getString(json, "content");
		apkDownloadUrl = JSONUtils.getString(json, "apkDownloadUrl");
	}

	public String getVersion() {
		return version;
	}

	public String getContent() {
		return content;
	}

	public String getApkDownloadUrl() {
		return apkDownloadUrl;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setApkDownloadUrl(String apkDownloadUrl) {
		this.apkDownloadUrl = apkDownloadUrl;
	}

}
