/*
 * Sorts each JSON reply by its own success flag rather than by HTTP status: onResponse sends it to
 * onSuccess, authFailed or onFail. An ACCESS_DENIED reply also posts LoginEvent(false) to EventBus
 * on the main thread, so listeners can ask the user to log in again. Both failure hooks by default
 * report the reply through onError and then onFinish, and subclasses may override either one.
 */
package com.minotia.api;

import android.os.Handler;
import android.os.Looper;

import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.event.LoginEvent;
import com.minotia.log.MyLog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * JSONObjectCallback封装类 由于服务器验证发现没有权限时返回状态码依然返回200，需要自己判断状态码
 * 
 * 
 */
public abstract class VerifyJSONObjectCallback extends JSONObjectCallback {

	final String LOG_TAG = "VerifyJSONObjectCallback";

	/**
	 * 验证是否通过，否则调用 authFailed 方法中。authFailed、onFail默认按 onError、onFinish 报告失败。
	 * 
	 * @param jsonObject
	 */
	@Override
	public final void onResponse(JSONObject jsonObject) {
		MyLog.i(LOG_TAG, jsonObject.toString());
		// A missing or non-boolean success field counts as failure, so such replies go down the
		// error branches.
		boolean success = jsonObject.optBoolean("success", false);
		if (success) {
			// 具体应用需要的代理操作，由调用者自己传递
			onSuccess(jsonObject);
		} else {
			String errorCode = jsonObject.optString("errorCode");
			if (errorCode.equals("ACCESS_DENIED")) {
				// 验证被拒绝，通知用户需要重新登录
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new LoginEvent(false));
					}
				});
				// 具体应用需要的代理操作，由调用者自己传递
				authFailed();
			} else {
				// 具体应用需要的代理操作，由调用者自己传递
				onFail(jsonObject);
			}
		}
	}

	/**
	 * 当成功的时候执行，留给子类继承实现
	 * 
	 * @param jsonObject
	 */
	public abstract void onSuccess(JSONObject jsonObject);

	/**
	 * 当验证失败的时候执行，默认按 onError、onFinish 报告失败，子类可继承改写
	 */
	public void authFailed() {
		onError(new Exception("ACCESS_DENIED"));
		onFinish();
	}
	
	/**
	 * 当请求失败（非权限问题）的时候执行，默认按 onError、onFinish 报告失败，子类可继承改写
	 */
	public void onFail(JSONObject jsonObject) {
		onError(new Exception(jsonObject.toString()));
		onFinish();
	}
}
