package com.minotia.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of an article search by id: {article, attention, collect, forwarding, like}. Only the
 * article is kept; article stays null when the body has none.
 */
public class ArticleDetailValue {

	private Article article;

	public void decoding(JSONObject jsonObject) throws JSONException {
		JSONObject articleJson = jsonObject.optJSONObject("article");
		if (articleJson != null) {
			this.article = new Article();
			article.decoding(articleJson);
		}
	}

	public Article getArticle() {
		return article;
	}
}
