/*
 * Boolean event; FriendsFragment reloads on true and resets its counters on false.
 */
package com.minotia.event;

/**
 * 登录事件
 * 
 */
public class LoginEvent {
	
	public boolean loginStatus;
	
	public LoginEvent(boolean loginStatus){
		this.loginStatus = loginStatus;
	}

}
