/*
 * Event object with one public boolean flag, set by its constructor.
 */
package com.minotia.event;

/**
 * 重新加载用户信息事件
 * 
 */
public class ReloadUserDetailEvent {

	public boolean reload;
	
	public ReloadUserDetailEvent(boolean reload){
		this.reload = reload;
	}
}
