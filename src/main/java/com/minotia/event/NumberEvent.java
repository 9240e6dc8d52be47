/*
 * Event object with one public boolean flag, set by its constructor.
 */
package com.minotia.event;

/**
 * 数量事件
 * 
 */
public class NumberEvent {
	
	public boolean isShowNumber;
			
	public NumberEvent(boolean isShowNumber){
		this.isShowNumber = isShowNumber;
	}
}
