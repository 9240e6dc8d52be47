/*
 * Event object with one public boolean flag, set by its constructor.
 */
package com.minotia.event;

/**
 * 笔记摘要事件
 * 
 */
public class NotesSummaryEvent {
	
	public boolean isSaveNote;
	
	public NotesSummaryEvent(boolean isSaveNote){
		this.isSaveNote = isSaveNote;
	}

}
