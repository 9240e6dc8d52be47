/*
 * Event object with one public boolean flag, set by its constructor.
 */
package com.minotia.event;

/**
 * 是否隐藏笔记Tips消息数量
 * 
 */
public class NotesTipsNumberEvent {
		
	public boolean hideTips;
		
	public NotesTipsNumberEvent(boolean hideTips){
		this.hideTips = hideTips;
	}
}
