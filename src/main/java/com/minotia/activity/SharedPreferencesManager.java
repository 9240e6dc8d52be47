/*
 * Wraps one private SharedPreferences file holding the logged-in account, profile fields and
 * reminder settings. Each typed get or put helper opens the same file per call, and the public
 * save and get methods pair each key with one helper. Getters fall back to an empty string, 0 or
 * false when a key is absent, and clear writes exactly those defaults back for the account and
 * profile keys.
 */
package com.minotia.activity;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {
	
	/**
	 * Every key below lives in this single file, so callers anywhere in the app share the same
	 * values.
	 */
	private static final String PREFERENCES = "com.minotia.preference";
	
	/**
	 * Key strings are what reach the file; changing one makes values stored under the old string
	 * unreadable through these methods.
	 */
	private static final String ACCOUNT = "account";							// 登录账号
	private static final String PASSWORD = "password";							// 登录密码
	private static final String LOGINED = "logined";							// 已登录
	private static final String PERMISSION = "permission";						// 用户权限
	private static final String USER_ID = "userId";								// userId
	private static final String USER_DETAIL_ID = "userDetailId";				// userDetailId
	private static final String HEAD_PORTRAIT = "headPortrait";					// 头像
	private static final String USERNAME = "username";							// 用户名
	private static final String NICKNAME = "nickname";
	private static final String SIGNATURE = "signature";						// 个性签名
	private static final String PHONE = "phone";
	private static final String AVATAR_ID = "avatarId";							// 头像ID
	private static final String NOTES_ID = "notesId";							// 笔记ID
	private static final String FRIENDS_NUMBER = "friendsNumber";				// 好友数
	private static final String LOGINED_TIME = "loginTime";						// 登录时间
	private static final String SUBMIT = "submit";								// 是否已提交
	private static final String IS_OPEN_SPECIFIED_DATE = "isOpenSpecifiedDate";	// 是否开启指定时间
	private static final String IS_OPEN_ALARM = "isOpenAlarm";					// 是否开启闹钟
	private static final String REMINDER_TIME = "reminderTime";					// 指定时间
	private static final String ALREADY_SHOW_CASE = "alreadyShowcase";			// 已显示过showcase
	private static final String NEW_TALK_DATE = "newTalkDate";					// 聊天日期
	
	
	/**
	 * MODE_PRIVATE keeps the file readable only by this application.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
	/**
	 * Each getter returns the same fallback when the preferences object is null and when the key
	 * is missing, so callers cannot tell the two apart; for example an unsaved user id reads back
	 * as 0.
	 */
	private static long getLongValue(Context context, String name) {
		SharedPreferences preferences = getSharedPreferences(context);
		if (preferences != null) {
			return preferences.getLong(name, 0);
		}
		return 0;
	}
	private static boolean getBooleanValue(Context context, String name) {
		SharedPreferences preferences = getSharedPreferences(context);
		if (preferences != null) {
			return preferences.getBoolean(name, false);
		}
		return false;
	}
	private static String getStringValue(Context context, String name) {
		SharedPreferences preferences = getSharedPreferences(context);
		if (preferences != null) {
			return preferences.getString(name, "");
		}
		return "";
	}
	private static int getIntValue(Context context, String name) {
		SharedPreferences preferences = getSharedPreferences(context);
		if (preferences != null) {
			return preferences.getInt(name, 0);
		}
		return 0;
	}
	/**
	 * Each put helper opens its own editor and writes a single key, so a series of saves becomes
	 * one separate write per key.
	 */
	private static boolean putLongValue(Context context, String name, long val) {
		SharedPreferences preferences = getSharedPreferences(context);
		if (preferences == null) {
			return false;
		} else {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(name, val);
			// apply writes to disk asynchronously; if it throws, commit is used instead and writes
			// synchronously.
			try {
				editor.apply();
			} catch (Exception e) {
				editor.commit();
			}
			// True only means the preferences object was obtained; it does not report whether the
			// write reached storage.
			return true;
		}
	}
	private static boolean putBooleanValue(Context context, String name, boolean val) {
		SharedPreferences preferences = getSharedPreferences(context);
		if (preferences == null) {
			return false;
		} else {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(name, val);
			try {
				editor.apply();
			} catch (Exception e) {
				editor.commit();
			}
			return true;
		}
	}
	private static boolean putStringValue(Context context, String name, String val) {
		SharedPreferences preferences = getSharedPreferences(context);
		if (preferences == null) {
			return false;
		} else {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(name, val);
			try {
				editor.apply();
			} catch (Exception e) {
				editor.commit();
			}
			return true;
		}
	}
	private static boolean putIntValue(Context context, String name, int integer) {
		SharedPreferences preferences = getSharedPreferences(context);
		if (preferences == null) {
			return false;
		} else {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(name, integer);
			try {
				editor.apply();
			} catch (Exception e) {
				editor.commit();
			}
			return true;
		}
	}
	
	/**
	 * Each save method returns the put helper's result; the account and password are stored as the
	 * given strings.
	 */
	public static boolean saveAccount(Context context, String account) {
		return putStringValue(context, ACCOUNT, account);
	}
	public static boolean savePassword(Context context, String password) {
		return putStringValue(context, PASSWORD, password);
	}
	public static boolean saveLogined(Context context, boolean logined) {
		return putBooleanValue(context, LOGINED, logined);
	}
	public static boolean savePermission(Context context, String permission) {
		return putStringValue(context, PERMISSION, permission);
	}
	public static boolean saveUserId(Context context, long userid) {
		return putLongValue(context, USER_ID, userid);
	}
	public static boolean saveSignature(Context context, String signature) {
		return putStringValue(context, SIGNATURE, signature);
	}
	public static boolean savePhone(Context context, String phone) {
		return putStringValue(context, PHONE, phone);
	}
	public static boolean saveNickname(Context context, String nickname) {
		return putStringValue(context, NICKNAME, nickname);
	}
	public static boolean saveUsername(Context context, String username) {
		return putStringValue(context, USERNAME, username);
	}
	public static boolean saveHeadPortrait(Context context, String headPortrait) {
		return putStringValue(context, HEAD_PORTRAIT, headPortrait);
	}
	public static boolean saveUserDetailId(Context context, long userDetailId) {
		return putLongValue(context, USER_DETAIL_ID, userDetailId);
	}
	public static boolean saveAvatarId(Context context, String avatarId) {
		return putStringValue(context, AVATAR_ID, avatarId);
	}
	public static boolean saveNotesId(Context context, long notesId) {
		return putLongValue(context, NOTES_ID, notesId);
	}
	public static boolean saveFriendsNumber(Context context, int friendsNumber) {
		return putIntValue(context, FRIENDS_NUMBER, friendsNumber);
	}
	public static boolean saveLoginedTime(Context context, long time) {
		return putLongValue(context, LOGINED_TIME, time);
	}
	public static boolean saveSubmit(Context context, boolean submit) {
		return putBooleanValue(context, SUBMIT, submit);
	}
	public static boolean saveOpenSpecifiedDate(Context context, boolean is) {
		return putBooleanValue(context, IS_OPEN_SPECIFIED_DATE, is);
	}
	public static boolean saveOpenAlarm(Context context, boolean is) {
		return putBooleanValue(context, IS_OPEN_ALARM, is);
	}
	/**
	 * The reminder time is kept as a string, and no format is checked here.
	 */
	public static boolean saveReminderTime(Context context, String time) {
		return putStringValue(context, REMINDER_TIME, time);
	}
	public static boolean saveAlreadyShowcase(Context context, boolean already) {
		return putBooleanValue(context, ALREADY_SHOW_CASE, already);
	}
	public static boolean saveNewTalkDate(Context context, String date){
		return putStringValue(context, NEW_TALK_DATE, date);
	}
	
	
	/**
	 * With nothing saved, the string getters give an empty string, never null, because of the
	 * fallback in getStringValue.
	 */
	public static String getAccount(Context context) {
		return getStringValue(context, ACCOUNT);
	}
	public static String getPassword(Context context) {
		return getStringValue(context, PASSWORD);
	}
	/**
	 * Returns false until saveLogined(true) has been called, and again after clear.
	 */
	public static boolean isLogined(Context context) {
		return getBooleanValue(context, LOGINED);
	}
	public static String getPermission(Context context) {
		return getStringValue(context, PERMISSION);
	}
	public static long getUserid(Context context) {
		return getLongValue(context, USER_ID);
	}
	public static String getNickname(Context context) {
		return getStringValue(context, NICKNAME);
	}
	public static String getUsername(Context context) {
		return getStringValue(context, USERNAME);
	}
	public static String getSignature(Context context) {
		return getStringValue(context, SIGNATURE);
	}
	public static String getPhone(Context context) {
		return getStringValue(context, PHONE);
	}
	public static long getUserDetailId(Context context) {
		return getLongValue(context, USER_DETAIL_ID);
	}
	public static String getHeadPortrait(Context context) {
		return getStringValue(context, HEAD_PORTRAIT);
	}
	public static String getAvatarId(Context context) {
		return getStringValue(context, AVATAR_ID);
	}
	public static long getNotesId(Context context) {
		return getLongValue(context, NOTES_ID);
	}
	public static int getFriendsNumber(Context context) {
		return getIntValue(context, FRIENDS_NUMBER);
	}
	public static long getLoginedTime(Context context) {
		return getLongValue(context, LOGINED_TIME);
	}
	public static boolean isSubmit(Context context) {
		return getBooleanValue(context, SUBMIT);
	}
	public static boolean isOpenSpecifiedDate(Context context) {
		return getBooleanValue(context, IS_OPEN_SPECIFIED_DATE);
	}
	public static boolean isOpenAlarm(Context context) {
		return getBooleanValue(context, IS_OPEN_ALARM);
	}
	public static String getReminderTime(Context context) {
		return getStringValue(context, REMINDER_TIME);
	}
	public static boolean isAlreadyShowcase(Context context) {
		return getBooleanValue(context, ALREADY_SHOW_CASE);
	}
	public static String getNewTalkDate(Context context){
		return getStringValue(context, NEW_TALK_DATE);
	}
	
	/**
	 * Resets the seventeen account and profile keys to the same defaults the getters use, so
	 * afterwards the getters read as if nothing had been saved. The specified-date, alarm,
	 * reminder-time and showcase keys are left untouched.
	 */
	public static void clear(Context context) {
		saveAccount(context, "");
		savePassword(context, "");
		saveLogined(context, false);
		savePermission(context, "");
		// Zero matches the getLongValue fallback, so getUserid returns 0 after clear.
		saveUserId(context, 0L);
		saveUserDetailId(context, 0L);
		saveHeadPortrait(context, "");
		saveUsername(context, "");
		saveNickname(context, "");
		saveSignature(context, "");
		savePhone(context, "");
		saveAvatarId(context, "");
		saveNotesId(context, 0L);
		saveFriendsNumber(context, 0);
		saveLoginedTime(context, 0L);
		saveSubmit(context, false);
		saveNewTalkDate(context, "");
	}
    
}
