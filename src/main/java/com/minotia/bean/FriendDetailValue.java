package com.minotia.bean;

import com.minotia.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendDetailValue implements Serializable {

	/**
	 * Changing this id makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 6578333664343388248L;

	private long collectNum;

	private long likeNum;

	private long attentionNum;

	private long beAttentionNum;

	private boolean isAttention;

	private String permission;

	public FriendDetailValue() {
	}

	/**
	 * Every count defaults to 0 when its key is missing or not numeric.
	 */
	public void decoding(JSONObject obj) throws JSONException {
		this.collectNum = obj.optLong("collectNum", 0);
		this.likeNum = obj.optLong("likeNum", 0);
		this.attentionNum = obj.optLong("attentionNum", 0);
		// The JSON key is "attention", not "isAttention". If either side is renamed, the flag
		// silently reads false.
		this.isAttention = obj.optBoolean("attention", false);
		this.beAttentionNum = obj.optLong("beAttentionNum", 0);
		this.permission = JSONUtils.getString(obj, "permission");
	}

	/**
	 * @return the collectNum
	 */
	public long getCollectNum() {
		return collectNum;
	}

	/**
	 * @param collectNum
	 *            the collectNum to set
	 */
	public void setCollectNum(long collectNum) {
		this.collectNum = collectNum;
	}

	/**
	 * @return the likeNum
	 */
	public long getLikeNum() {
		return likeNum;
	}

	/**
	 * @param likeNum
	 *            the likeNum to set
	 */
	public void setLikeNum(long likeNum) {
		this.likeNum = likeNum;
	}

	/**
	 * @return the attentionNum
	 */
	public long getAttentionNum() {
		return attentionNum;
	}

	/**
	 * @param attentionNum
	 *            the attentionNum to set
	 */
	public void setAttentionNum(long attentionNum) {
		this.attentionNum = attentionNum;
	}

	/**
	 * @return the beAttentionNum
	 */
	public long getBeAttentionNum() {
		return beAttentionNum;
	}

	/**
	 * @param beAttentionNum
	 *            the beAttentionNum to set
	 */
	public void setBeAttentionNum(long beAttentionNum) {
		this.beAttentionNum = beAttentionNum;
	}

	/**
	 * @return the isAttention
	 */
	public boolean isAttention() {
		return isAttention;
	}

	/**
	 * @param isAttention
	 *            the isAttention to set
	 */
	public void setAttention(boolean isAttention) {
		this.isAttention = isAttention;
	}

	/**
	 * @return the permission
	 */
	public String getPermission() {
		return permission;
	}

	/**
	 * @param permission
	 *            the permission to set
	 */
	public void setPermission(String permission) {
		this.permission = permission;
	}

}
