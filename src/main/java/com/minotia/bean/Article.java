/*
 * Article extends Resource with counters, review state and a release time, and converts to and
 * from server JSON. decoding lets Resource read the shared fields, then reads the article's own
 * fields and builds key from type and id. The static decoding turns an array into a list of
 * articles. encoding writes a subset back out and nests the user detail's own encoding.
 */
package com.minotia.bean;

import com.minotia.util.JSONUtils;
import com.minotia.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章Javabean
 * 
 * 
 */
public class Article extends Resource implements Serializable {

	private static final long serialVersionUID = -7593370951035337207L;

	/** 文章ID */
	private long resourceId;
	/** 阅读数量 */
	private int readNumber;
	/** 转发数量 */
	private int forwardingNumber;
	/** 收藏数量 */
	private int collections;
	/** 发布文章的类型 */
	private String type;
	/** 审核状态 */
	private String status;
	/** 是否发表 */
	private boolean areReleased;
	/** 发布文字的时间 */
	private Date releaseTime;
	/** 备注 */
	private String remark;
	/** 用于点赞N的大小 */
	private int nValue;
	/** 显示阅读数量的值还是需要需要N值变化 */
	private boolean readNumberNeedN;
	/** 实际阅读数量 */
	private int practicalReadNumber;
	/** 列表唯一标识 */
	public String key;

	/**
	 * Only part of the state goes out: nValue, readNumberNeedN, practicalReadNumber and key are
	 * not written, and resourceId is sent under "id". If any put throws, the stack trace is
	 * printed and null is returned instead of a partial object.
	 */
	@Override
	public JSONObject encoding() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("title", this.getTitle());
			jsonObject.put("publishTime", this.getPublishTime());
			jsonObject.put("content", this.getContent());
			jsonObject.put("likeNumber", this.getLikeNumber());
			// The nested userDetail entry is left out entirely when no detail is set.
			if (this.getUserDetail() != null) {
				jsonObject.put("userDetail", this.getUserDetail().encoding());
			}
			jsonObject.put("id", this.getResourceId());
			jsonObject.put("readNumber", this.getReadNumber());
			jsonObject.put("forwardingNumber", this.getForwardingNumber());
			jsonObject.put("collections", this.getCollections());
			jsonObject.put("type", this.getType());
			jsonObject.put("status", this.getStatus());
			jsonObject.put("areReleased", this.isAreReleased());
			jsonObject.put("releaseTime", this.getReleaseTime());
			jsonObject.put("remark", this.getRemark());
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	@Override
	public void decoding(JSONObject jsonObject) throws JSONException {
		// The superclass reads the fields common to every resource. The rest of this method reads
		// only article fields: numbers default to 0 and flags to false when absent.
		super.decoding(jsonObject);
		this.resourceId = jsonObject.optLong("id", 0);
		this.readNumber = jsonObject.optInt("readNumber", 0);
		this.forwardingNumber = jsonObject.optInt("forwardingNumber", 0);
		this.collections = jsonObject.optInt("collections", 0);
		this.type = JSONUtils.getString(jsonObject, "type");
		this.status = JSONUtils.getString(jsonObject, "status");
		this.areReleased = jsonObject.optBoolean("areReleased");
		// A missing releaseTime reads as 0 and is passed to TimeUtils.parseTime as that value.
		this.releaseTime = TimeUtils.parseTime(jsonObject.optLong("releaseTime"));
		this.remark = JSONUtils.getString(jsonObject, "remark");
		this.nValue = jsonObject.optInt("nValue", 0);
		this.readNumberNeedN = jsonObject.optBoolean("readNumberNeedN", false);
		this.practicalReadNumber = jsonObject.optInt("practicalReadNumber", 0);
		// For example, type "news" with id 42 gives key "news.42". Articles of different types
		// that share an id therefore get different keys.
		this.key = this.getType() + "." + this.getResourceId();
	}

	/**
	 * 文章转化
	 * 
	 * @param jsonArray
	 * @return
	 */
	public static ArrayList<Article> decoding(JSONArray jsonArray) {
		ArrayList<Article> list;
		// A null array yields an empty list, never null.
		if (jsonArray == null) {
			list = new ArrayList<Article>();
		} else {
			list = new ArrayList<Article>();
			// Decoding stops at the first element that is not an object or fails to decode.
			// Articles decoded before it stay in the returned list.
			try {
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					Article article = new Article();
					article.decoding(jsonObject);
					list.add(article);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public long getResourceId() {
		return resourceId;
	}

	/**
	 * Changing the id here does not update key, which is built only in decoding.
	 */
	public void setResourceId(long id) {
		this.resourceId = id;
	}

	public int getReadNumber() {
		return readNumber;
	}

	public void setReadNumber(int readNumber) {
		this.readNumber = readNumber;
	}

	public int getForwardingNumber() {
		return forwardingNumber;
	}

	public void setForwardingNumber(int forwardingNumber) {
		this.forwardingNumber = forwardingNumber;
	}

	public int getCollections() {
		return collections;
	}

	public void setCollections(int collections) {
		this.collections = collections;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isAreReleased() {
		return areReleased;
	}

	public void setAreReleased(boolean areReleased) {
		this.areReleased = areReleased;
	}

	public Date getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(Date releaseTime) {
		this.releaseTime = releaseTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getnValue() {
		return nValue;
	}

	public void setnValue(int nValue) {
		this.nValue = nValue;
	}

	public boolean isReadNumberNeedN() {
		return readNumberNeedN;
	}

	public void setReadNumberNeedN(boolean readNumberNeedN) {
		this.readNumberNeedN = readNumberNeedN;
	}

	public int getPracticalReadNumber() {
		return practicalReadNumber;
	}

	public void setPracticalReadNumber(int practicalReadNumber) {
		this.practicalReadNumber = practicalReadNumber;
	}
}
