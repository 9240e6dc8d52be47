/*
 * Gathers app-wide constants in nested static classes: integer request codes, string keys,
 * resource type names, service codes and service error codes. The outer class is abstract, and
 * every member is a static final constant. Values are read through the class names without
 * creating any instance.
 */
package com.minotia.consts;

public abstract class GlobalConsts {
	/**
	 * A compile-time constant, so its value is inlined into the code that reads it. Changing it
	 * requires rebuilding every class that uses it.
	 */
	public static final boolean DEBUG = false;
	
	/**
	 * The five codes 1 to 5 are distinct, so a new code should take an unused number to stay
	 * distinguishable.
	 */
	public static class RequestCode {
		public static final int SELECT_PICTURE = 1;
		public static final int SELECT_CAMER 	= 2;
		public static final int PROFILE_CODE = 3;
		public static final int ALARM_CODE = 4;
		public static final int NOTIFICATION_CODE = 5;
		
	}

	/**
	 * Every value is a distinct string beginning with "com.minotia.", so a new key needs a value
	 * not already used here.
	 */
	public static class Key {
		public static final String USER_DETAIL_ID 			= "com.minotia.userDetailId";
		public static final String USER_DETAIL 				= "com.minotia.userDetail";
		public static final String RESOURCE_TYPE 			= "com.minotia.ResourceType";
		public static final String RESOURCE_ID 				= "com.minotia.ResourceId";
		public static final String COMPANY_ID 				= "com.minotia.companyId";
		public static final String COMPANY_TYPE_ID 			= "com.minotia.companyTypeId";
		public static final String COMPANY_TYPE_NAME 		= "com.minotia.companyTypeName";
		public static final String COMPANY 					= "com.minotia.company";
		public static final String ENTERPRISE_INFORMATION 	= "com.minotia.enterpriseInformation";
		public static final String ARTICLE 					= "com.minotia.article";
		public static final String IMAGES 					= "com.minotia.Images";
		public static final String IMAGE_INDEX 				= "com.minotia.ImageIndex";
		public static final String DOWNLOAD 				= "com.minotia.download";
		public static final String APPLICATION_ACCESS 		= "com.minotia.applicationAccess";
		public static final String ROFILE_EDIT 				= "com.minotia.EditProfile";
		public static final String ROFILE_EDIT_DATA 		= "com.minotia.EditProfileData";
		public static final String ALARM_YEAR 				= "com.minotia.alarmYear";
		public static final String ALARM_MONTH 				= "com.minotia.alarmMonth";
		public static final String ALARM_DAY 				= "com.minotia.alarmDay";
		public static final String REMINDER_TIME 			= "com.minotia.reminderTime";
		public static final String MY_NOTES_CONTENT 		= "com.minotia.myNotesContent";
		public static final String UPDATE_ALARM 			= "com.minotia.updateAlarm";
		public static final String HAS_NEW_VERSION 			= "com.minotia.hasNewVersion";
	}

	public static class ResourceType {
		public static final String CEO = "CEO";
		public static final String TOP100 = "TOP100";
	}

	public static class ServiceCode {
		public static final int GRAY_SERVICE_ID = 6;
		public static final int JOB_ID = 7;
	}

	/**
	 * Each value spells its constant's name exactly.
	 */
	public static class ServiceErrorCode {
		public static final String BAD_CREDENTIALS 	= "BAD_CREDENTIALS";
		public static final String ACCOUNT_LOCKED 	= "ACCOUNT_LOCKED";
		public static final String INVALID_CAPTCHA 	= "INVALID_CAPTCHA";
		public static final String ACCESS_DENIED 	= "ACCESS_DENIED";
	}
}
