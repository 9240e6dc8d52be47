/*
 * Gathers the app's screen, service and system launches into static helpers, so callers pass only
 * a context and the data a screen needs. Most helpers build an explicit Intent for an activity
 * class, attach extras under fixed string keys, and call startActivity. The simplest helpers
 * delegate to startActivity(Context, Object). Each receiving screen must read its extras with the
 * same key strings used here; if a key changes on one side only, the other side silently gets
 * default values. Two helpers use startActivityForResult, and two start services instead of
 * screens.
 */
package com.minotia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.minotia.bean.ApplicationAccess;
import com.minotia.bean.Article;
import com.minotia.bean.Company;
import com.minotia.bean.EnterpriseInformation;
import com.minotia.bean.UserDetail;
import com.minotia.consts.GlobalConsts;
import com.minotia.service.AlarmService;
import com.minotia.service.DownloadService;

public class IntentBuilder {

	/**
	 * 操作系统本身的照片选择
	 * */
	public static void startSelectPicture(Activity activity){
		// The launch is guarded because startActivityForResult throws ActivityNotFoundException
		// when no installed app handles ACTION_GET_CONTENT for images; the exception is only
		// printed and the caller is not told.
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			// The picked image comes back to this activity's onActivityResult under request code
			// SELECT_PICTURE, so that callback must match this code before reading the returned
			// data Uri.
			activity.startActivityForResult(intent, GlobalConsts.RequestCode.SELECT_PICTURE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 启动目的Activity
	 * */
	public static void startActivity(Context context, Object clazz){
		Intent intent = new Intent();
		// The cast assumes clazz is a Class object; anything else throws ClassCastException here,
		// before any screen starts. No extras or flags are added, so screens opened through this
		// helper receive no input.
		intent.setClass(context, (Class<?>)clazz);
		context.startActivity(intent);
	}
	
	/**
	 * 启动工会资料页面
	 * */
	public static void startUnionActivity(Activity activity){
		
		startActivity(activity, UnionActivity.class);
	}
	
	/**
	 * 启动资讯详情页面
	 * */
	public static void startInfomationActivity(Activity activity, int type){
		
		Intent intent = new Intent(activity, InfomationActivity.class);
		// This key has no "com.minotia." prefix, unlike the other extras here.
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}
	
	/**
	 * 启动文章详情页面
	 * */
	public static void startArticleDetailActivity(Activity activity, Article article){
		
		Intent intent = new Intent(activity, ArticleDetailActivity.class);
		Bundle bundle = new Bundle();
		// The article travels as a Serializable under com.minotia.article, the key
		// ArticleDetailActivity must read it with; the same Bundle-with-putSerializable pattern
		// recurs below for UserDetail, Company, EnterpriseInformation and ApplicationAccess.
		bundle.putSerializable("com.minotia.article", article);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	
	/**
	 * 启动个人基本资料页面
	 * */
	public static void startProfileActivity(Activity activity){
		
		startActivity(activity, ProfileActivity.class);		
	}
	
	/**
	 * 启动编辑个人基本资料页面
	 * */
	public static void startProfileEditActivity(Activity activity, int type, String value){
		
		Intent intent = new Intent(activity, ProfileEditActivity.class);
		// The reply returns to the calling activity's onActivityResult with PROFILE_CODE, which
		// that callback uses to tell this reply apart from others such as SELECT_PICTURE.
		intent.putExtra("com.minotia.EditProfile", type);
		intent.putExtra("com.minotia.EditProfileData", value);
		activity.startActivityForResult(intent, GlobalConsts.RequestCode.PROFILE_CODE);	
	}
	
	/**
	 * 启动分享系统设置页面
	 * */
	public static void startSettingActivity(Activity activity){
		
		startActivity(activity, SettingActivity.class);
	}
	
	/**
	 * 启动发布分享文章页面
	 * */
	public static void startPublishArticleActivity(Activity activity, String resourceType)
	{
		Intent intent = new Intent(activity, PublishArticleActivity.class);
		// resourceType is a free string chosen by the caller; for example JoinTOP100Activity
		// passes "TOP100".
		intent.putExtra("com.minotia.ResourceType", resourceType);
		activity.startActivity(intent);
	}
	
	/**
	 * 启动说说列表页面
	 * */
	public static void startFriendsTalkActivity(Activity activity){
		
		startActivity(activity, FriendsTalkActivity.class);
	}
	
	/**
	 * 启动说说发布页面
	 * */
	public static void startPublishTalkActvity(Context context){
		
		startActivity(context, PublishTalkActivity.class);
	}
	
	/**
	 * 启动工会发布信息页面
	 * */
	public static void startUnionPublishActivity(Activity activity, Long companyId){
		
		Intent intent = new Intent(activity, UnionPublishActivity.class);
		// companyId is a Long, so Java picks the Serializable overload of putExtra rather than the
		// long one; a null id is stored as a null extra instead of failing on unboxing.
		intent.putExtra("com.minotia.companyId", companyId);
		activity.startActivity(intent);
	}
	
	
	/**
	 * 这是工会站内申请页面
	 * */
	public static void startJoinUnionActivity(Activity activity){
		
		startActivity(activity, JoinUnionActivity.class);
	}
	
	/**
	 * 启动好友页面
	 * */
	public static void startFriendsDetailAcivity(Activity activity, UserDetail userDetail)
	{
		Intent intent = new Intent(activity, FriendsDetailActivity.class);
		Bundle bundle = new Bundle();
		// The same com.minotia.userDetail key is used by the friend detail, add-friend detail and
		// add-friend verify screens, so each reads the bean the same way.
		bundle.putSerializable("com.minotia.userDetail", userDetail);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * 启动好友搜索页面
	 * */
	public static void startSearchFriendsActivity(Context context){
		
		startActivity(context, SearchFriendsActivity.class);
	}
	
	/**
	 * 启动添加好友页面
	 * */
	public static void startAddFriendsActivity(Activity activity){
		
		startActivity(activity,AddFriendsActivity.class);
	}
	
	/**
	 * 启动企业资讯详情
	 * */
	public static void startEnterpriseInformationDetailActivity(Context context, EnterpriseInformation enterpriseInformation){
		
		Intent intent = new Intent(context, EnterpriseInformationDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.minotia.enterpriseInformation", enterpriseInformation);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * 启动拨号功能
	 * */
	public static void startCallNumber(Context context,String number){
		
		// The number is appended to tel: as given, without encoding; ACTION_DIAL only fills in the
		// dialer and does not place the call, so no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+number));
		// NEW_TASK lets this helper start the dialer from a non-Activity Context, such as a
		// service or the application context, where starting an activity otherwise requires it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * 启动发送信息功能
	 * */
	public static void startSendInviteMessage(Context context,String number){
		
		String content = "我想与亲密的您分享我的时刻。点击http://www.app-invite.example/servlet/app以在小镇说与我建立连接";
		// smsto: opens an SMS composer addressed to number, and sms_body prefills the fixed invite
		// text; the user still has to send it.
		Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+number));
		intent.putExtra("sms_body", content);
		context.startActivity(intent);
	}
	
	/**
	 * 启动工会详情
	 * */
	public static void startCompanyDetailActivity(Context context, Company company){
		
		Intent intent = new Intent(context, CompanyDetailActivity.class);
		Bundle bundle = new Bundle();
		// The same com.minotia.company key is used again by the second join step, so both screens
		// read a Company the same way.
		bundle.putSerializable("com.minotia.company", company);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * 启动通讯录添加好友页面
	 * */
	public static void startAddFriendsDetailActivity(Context context, UserDetail userDetail){
		
		Intent intent = new Intent(context, AddFriendsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.minotia.userDetail", userDetail);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * 启动添加好友验证页面
	 * */
	public static void startAddFriendsVerifyActivity(Context context, UserDetail userDetail){
		
		Intent intent = new Intent(context, AddFriendsVerifyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.minotia.userDetail", userDetail);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * 启动登录页面
	 * */
	public static void startLoginActivity(Context context){
		
		Intent intent = new Intent(context, LoginActivity.class);
		// REORDER_TO_FRONT moves an existing LoginActivity in the task to the top instead of
		// creating another, so repeated calls do not stack login screens; registration below
		// behaves the same way.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	/**
	 * 启动注册页面
	 * */
	public static void startRegisterActivity(Context context){
		
		Intent intent = new Intent(context, RegisterActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	/**
	 * 启动工会列表页面
	 * */
	public static void startCompanyListActivity(Context context,String companyTypeId,String companyTypeName){
		
		Intent intent = new Intent(context, CompanyListActivity.class);
		intent.putExtra("com.minotia.companyTypeId", companyTypeId);
		intent.putExtra("com.minotia.companyTypeName", companyTypeName);
		context.startActivity(intent);
	}
	
	/**
	 * 启动我关注好友页面
	 * */
	public static void startMyAttentionActivity(Activity activity){
		
		startActivity(activity, MyAttentionActivity.class);
	}
	
	/**
	 * 启动关注我页面
	 * */
	public static void startAttentionMeActivity(Activity activity){
		
		startActivity(activity, AttentionMeActivity.class);
	}
	
	/**
	 * 启动选择文章种类页面
	 * */
	public static void startChooseArticleTypeActivity(Activity activity){
		
		startActivity(activity, ChooseArticleTypeActivity.class);
	}
	
	/**
	 * 启动申请加入工会第一步
	 * */
	public static void startApplyJoinStepOneActivity(Context context){
		
		// The fresh first step carries no extras, while the edit variant passes the existing
		// ApplicationAccess for the screen to start from.
		Intent intent = new Intent(context, ApplyJoinUnionStepOneActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 启动修改加入工会第一步
	 * */
	public static void startApplyJoinEditStepOneActivity(Context context, ApplicationAccess applicationAccess){
		
		Intent intent = new Intent(context, ApplyJoinUnionEditStepOneActivity.class);
		Bundle bundle = new Bundle();
		// com.minotia.applicationAccess is shared by both edit steps, so the bean can be handed
		// from step one to step two under one key.
		bundle.putSerializable("com.minotia.applicationAccess", applicationAccess);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * 启动申请加入工会第二步
	 * */
	public static void startApplyJoinUnionStepTwoActivity(Context context, Company company){
		
		Intent intent = new Intent(context, ApplyJoinUnionStepTwoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.minotia.company", company);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * 启动修改从会第二步页面
	 * */
	public static void startApplyJoinUnionEditStepTwoActivity(Context context, ApplicationAccess applicationAccess){
		
		Intent intent = new Intent(context, ApplyJoinUnionEditStepTwoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.minotia.applicationAccess", applicationAccess);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	
	
	/**
	 * imageUrls 字符数组链接
	 * position  第几个ipage
	 * */
	public static void startImagePagerActivity(Context context,String[] imageUrls,int position){
		
		Intent intent = new Intent(context,ImagePagerActivity.class);
		// position names which entry of imageUrls the pager opens at; for example, 0 selects the
		// first URL.
		intent.putExtra("com.minotia.Images", imageUrls);
		intent.putExtra("com.minotia.ImageIndex", position);
		context.startActivity(intent);
	}
	
	public static void startDownloadService(Activity activity,String url){
		
		// startService delivers each Intent to the service's onStartCommand, so calling this again
		// while DownloadService runs hands it another url rather than creating a second instance.
		Intent intent = new Intent(activity,DownloadService.class);
		intent.putExtra("com.minotia.download",url);
		activity.startService(intent);
	}
	
	public static void startNewFriendsActivity(Activity activity){
		
		startActivity(activity, NewFriendsActivity.class);
	}
	
	public static void startJoinTop100Activity(Activity activity){
		
		startActivity(activity, JoinTOP100Activity.class);
	}
	
	public static void startFriendsDynamicActivity(Context context,Long id){
		
		Intent intent = new Intent(context,FriendsDynamicActivity.class);
		// As with companyId, the Long id selects the Serializable overload, so a null id passes
		// through as a null extra.
		intent.putExtra("com.minotia.userDetailId", id);
		context.startActivity(intent);
	}
	
	public static void startMyTalkArticleActivity(Activity activity){
		
		startActivity(activity, TalkArticleActivity.class);
	}
	
	public static void startMyReleaseActivity(Activity activity){
		
		startActivity(activity, MyReleaseActivity.class);
	}
	
	public static void startMyCommentActivity(Activity activity){
		
		startActivity(activity, MyCommentActivity.class);
	}
	
	public static void startMyLikeActivity(Activity activity){
		
		startActivity(activity, MyLikeActivity.class);
	}
	
	public static void startUnreadTalkMessageActivity(Context context){
		
		startActivity(context, UnreadTalkMessageActivity.class);
	}
	
	public static void startSettringActivity(Activity activity,boolean hasNewVersion){
		
		Intent intent = new Intent(activity,SettingActivity.class);
		// This opens the same SettingActivity as startSettingActivity but adds hasNewVersion; when
		// the screen is opened through startSettingActivity, the extra is absent and the reader
		// gets its default.
		intent.putExtra("com.minotia.hasNewVersion", hasNewVersion);
		activity.startActivity(intent);
	}
	
	public static void startChatActivity(Activity activity){
		
		startActivity(activity, ChatActivity.class);
	}
	
	public static void startReminderSettingActivity(Activity activity){
		
		startActivity(activity, ReminderSettingActivity.class);
	}
	
	public static void startAlarmMusicActivity(Context context){
		
		startActivity(context, AlarmMusicActivity.class);
	}
	
	public static void startAllTagsActivity(Activity activity){
		
		startActivity(activity, AllTagActivity.class);
	}
	
	public static void startAllNotesActivity(Context context){
		
		startActivity(context, AllNotesActivity.class);
	}
	
	public static void startMyNotesActivity(Context context,String tag){
		
		Intent intent = new Intent(context,MyNotesActivity.class);
		intent.putExtra("com.minotia.myNotesContent", tag);
		context.startActivity(intent);
	}
	
	public static void startAlarmService(Context context,boolean isOpenAlarm,String time){
		
		Intent intent = new Intent(context,AlarmService.class);
		// The on/off flag and the time string travel in one Intent, and each call reaches a
		// running AlarmService through onStartCommand, so the service sees the latest pair on
		// every call.
		intent.putExtra("com.minotia.updateAlarm", isOpenAlarm);
		intent.putExtra("com.minotia.reminderTime", time);
		context.startService(intent);
	}
	
	public static void startChooseCompanyActivity(Context context){
		
		startActivity(context, ChooseCompanyActivity.class);
	}
}
