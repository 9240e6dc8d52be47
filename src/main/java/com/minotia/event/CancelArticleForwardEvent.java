/*
 * Event object carrying one article id string, set once by its constructor.
 */
package com.minotia.event;

/**
 * 取消转发事件
 * 
 */
public class CancelArticleForwardEvent {
	
	public String articleId;
	
	public CancelArticleForwardEvent(String articleId){
		this.articleId = articleId;
	}

}
