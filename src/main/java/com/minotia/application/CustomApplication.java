/*
 * Holds the logged-in session in static fields shared across the app: the user, its detail and a
 * permission string. onCreate resets them and initialises the gallery loader. login stores a new
 * User and persists the account and password; logout clears the fields, the stored preferences and
 * the HTTP cookies. isLogined checks only the user field, so a user whose detail is not yet loaded
 * still counts as logged in.
 */
package com.minotia.application;

import android.app.Application;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.minotia.activity.SharedPreferencesManager;
import com.minotia.bean.User;
import com.minotia.bean.UserDetail;
import com.minotia.imageloader.GalleryUtils;

/**
 * 全局变量保存
 * 
 * 
 */
public class CustomApplication extends Application {

	/** 应用程序单例 */
	private static CustomApplication application;
	/** 当前用户 */
	public static User user;
	/** 当前用户信息 */
	public static UserDetail userDetail;
	/** 权限 */
	private static String permission;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		user = null;
		userDetail = null;
		permission = null;
		GalleryUtils.init(this);
	}

	public static CustomApplication getInstance() {
		return application;
	}

	public static void setUser(User user) {
		CustomApplication.user = user;
	}

	public static void setUserDetail(UserDetail userDetail) {
		CustomApplication.userDetail = userDetail;
	}

	public static void setPermission(String permission) {
		CustomApplication.permission = permission;
	}

	public static User getCurrentUser() {
		return CustomApplication.user;
	}

	public static UserDetail getUserDetail() {
		return CustomApplication.userDetail;
	}

	public static String getPermission() {
		return CustomApplication.permission;
	}
	
	public static boolean isLogined() {
		return CustomApplication.user != null;
	}
	
	/**
	 * Needs onCreate to have run first, because the preferences calls use the stored application
	 * instance.
	 */
	public static void login(String account, String password) {
		user = new User(account, password);
		SharedPreferencesManager.saveAccount(application, account);
		SharedPreferencesManager.savePassword(application, password);
	}
	
	public static void logout() {
		user = null;
		userDetail = null;
		permission = null;
		SharedPreferencesManager.clear(application);
		OkHttpUtils.getInstance().clearCookie();
	}
}
