/*
 * Event object carrying one public boolean result flag, set by its constructor.
 */
package com.minotia.event;

/**
 * 发送申请用户认证事件
 * 
 */
public class SubmitApplicationAccessEvent {
	
	public boolean submitSuccess;
	
	public SubmitApplicationAccessEvent(boolean submitSuccess){
		this.submitSuccess = submitSuccess;
	}

}
