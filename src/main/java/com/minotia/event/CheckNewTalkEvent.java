/*
 * Event object with one public boolean flag, set by its constructor.
 */
package com.minotia.event;

/**
 * 是否有新发现消息
 *
 */
public class CheckNewTalkEvent {

	public boolean hasNewTalk;
	
	public CheckNewTalkEvent(boolean hasNewTalk){
		this.hasNewTalk = hasNewTalk;
	}
}
