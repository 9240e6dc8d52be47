/*
 * ArticleComment extends Comment with the commented article, a reply flag and an id, all decoded
 * from server JSON. Each comment carries the type and id of the resource it belongs to. decoding
 * passes these on to a nested parent comment, and the static decoding gives them to every element
 * it builds.
 */
package com.minotia.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章评论Javabean
 * 
 * 
 */
public class ArticleComment extends Comment {

	/** ID */
	private long id;
	/** 评论的文章 */
	private Article article;
	/** 是否可以回复 */
	private boolean canReply;

	public ArticleComment() {
	}

	public ArticleComment(String type, Long resourceId) {
		super(type, resourceId);
	}

	@Override
	public void decoding(JSONObject jsonObject) throws JSONException {
		super.decoding(jsonObject);
		JSONObject parentCommentJsonObject = jsonObject.optJSONObject("parentComment");
		if (parentCommentJsonObject != null) {
			// The parent is built with this comment's resourceType and resourceId, so every level
			// in the chain shares the same resource. Decoding recurses through as many
			// parentComment levels as the JSON nests.
			this.parentComment = new ArticleComment(resourceType, resourceId);
			parentComment.decoding(parentCommentJsonObject);
		}
		JSONObject articleJson = jsonObject.optJSONObject("article");
		if (articleJson != null) {
			this.article = new Article();
			article.decoding(articleJson);
		}
		this.canReply = jsonObject.optBoolean("canReply");
		this.id = jsonObject.optLong("id", 0);
	}

	/**
	 * 评论转化
	 * 
	 * @param jsonArray
	 * @return
	 */
	public static ArrayList<ArticleComment> decoding(JSONArray jsonArray, String type, Long resourceId) {
		ArrayList<ArticleComment> list;
		// A null array gives an empty list. An element that fails ends the loop, and the entries
		// decoded before it are kept.
		if (jsonArray == null) {
			list = new ArrayList<ArticleComment>();
		} else {
			list = new ArrayList<ArticleComment>();
			try {
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					ArticleComment articleComment = new ArticleComment(type, resourceId);
					articleComment.decoding(jsonObject);
					list.add(articleComment);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public Article getArticle() {
		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isCanReply() {
		return canReply;
	}

	public void setCanReply(boolean canReply) {
		this.canReply = canReply;
	}
}
