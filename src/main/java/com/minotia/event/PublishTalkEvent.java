/*
 * Event object with one public boolean flag, set by its constructor.
 */
package com.minotia.event;

/**
 * 发布言论事件
 * 
 */
public class PublishTalkEvent {
	
	public boolean isPublish;
	
	public PublishTalkEvent(boolean isPublish){
		this.isPublish = isPublish;
	}

}
