/*
 * Holds the reply to posting a comment: whether the user may reply, and the stored comment decoded
 * from JSON.
 */
package com.minotia.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论返回的值
 * 
 * 
 */
public class ArticleCommentValue implements Serializable {

	private static final long serialVersionUID = 8096175844328013619L;
	/** 是否回复权限 */
	private boolean canReply;
	/** 文章评论 */
	private ArticleComment articleComment;

	public void decoding(JSONObject jsonObject) throws JSONException {
		this.canReply = jsonObject.optBoolean("canReply", false);
		// The comment is built with the no-argument constructor, so no resource type or id is
		// passed in. This field stays null when the key is absent or is not an object.
		JSONObject articleCommentJson =  jsonObject.optJSONObject("articleComment");
		if(articleCommentJson != null) {
			this.articleComment = new ArticleComment();
			this.articleComment.decoding(articleCommentJson);
		}
	}

	public boolean isCanReply() {
		return canReply;
	}

	public void setCanReply(boolean canReply) {
		this.canReply = canReply;
	}

	public ArticleComment getArticleComment() {
		return articleComment;
	}

	public void setArticleComment(ArticleComment articleComment) {
		this.articleComment = articleComment;
	}
}
