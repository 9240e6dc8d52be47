/*
 * Holds a list of articles and a count, both filled from one JSON object by decoding, which hands
 * the "articles" array to Article.decoding.
 */
package com.minotia.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsArticleValue implements Serializable {

	private static final long serialVersionUID = -6493588333152907481L;

	private ArrayList<Article> articles;

	private long articleNumber;

	public FriendsArticleValue() {
	}

	/**
	 * articleNumber comes from its own key rather than from the list size, so the two can differ,
	 * and it is 0 when the key is missing.
	 */
	public void decoding(JSONObject obj) throws JSONException {
		this.articles = Article.decoding(obj.optJSONArray("articles"));
		this.articleNumber = obj.optLong("articleNumber", 0);
	}

	/**
	 * @return the articles
	 */
	public ArrayList<Article> getArticles() {
		return articles;
	}

	/**
	 * @param articles
	 *            the articles to set
	 */
	public void setArticles(ArrayList<Article> articles) {
		this.articles = articles;
	}

	/**
	 * @return the articleNumber
	 */
	public long getArticleNumber() {
		return articleNumber;
	}

	/**
	 * @param articleNumber
	 *            the articleNumber to set
	 */
	public void setArticleNumber(long articleNumber) {
		this.articleNumber = articleNumber;
	}

}
