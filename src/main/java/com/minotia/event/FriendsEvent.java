/*
 * Boolean event; FriendsFragment reloads its friends list only when isAdd is true.
 */
package com.minotia.event;

/**
 * 好友事件
 * 
 */
public class FriendsEvent {
	
	public boolean isAdd;
	
	public FriendsEvent(boolean isAdd){
		this.isAdd = isAdd;
	}

}
