package com.minotia.api;

/**
 * 服务器接口
 * 
 */
public abstract class API {

	/** 主机地址 */
	public static String URL_WEBSITE = System.getProperty("minotia.server", "https://www.social-app.example");

	/* 文章 */
	/** 所有文章 */
	public static String URL_SEARCH_ARTICLE = URL_WEBSITE + "/servlet/api/article/all/";
	/** 修改文章 */
	public static String URL_UPDATE_ARTICLE = URL_WEBSITE + "/servlet/api/article/update/";
	/** 通过类别查询文章 */
	public static String URL_SEARCH_ARTICLE_BY_TYPE = URL_WEBSITE + "/servlet/api/article/type/";
	/** 通过ID查询文章 */
	public static String URL_SEARCH_ARTICLE_BY_ID = URL_WEBSITE + "/servlet/api/article/search/";
	/** 通过文章ID和用户ID查询文章 */
	public static String URL_SEARCH_ARTICLE_BY_USER_DETAIL_ID = URL_WEBSITE + "/servlet/api/article/search";
	/** 获取好友和自己关注的文章 */
	public static String URL_SEARCH_FRIENDS_ARTICLE = URL_WEBSITE + "/servlet/api/article/search/usersArticle/";
	/** 创建文章 */
	public static String URL_CREATE_ARTICLE = URL_WEBSITE + "/servlet/api/article/create";
	/** 阅读文章 */
	public static String URL_READ_ARTICLE = URL_WEBSITE + "/servlet/api/article/read/";
	/** 转发文章 */
	public static String URL_FORWARD_ARTICLE = URL_WEBSITE + "/servlet/api/article/forward/";
	/** 根据文章ID查找文章 */
	public static String URL_SEARCH_ARTICLE_DETAIL = URL_WEBSITE + "/servlet/api/article/search/";
	/** 点赞文章 */
	public static String URL_LIKE_ARTICLE = URL_WEBSITE + "/servlet/api/likeArticle/add/";
	/** 取消点赞文章 */
	public static String URL_UNLIKE_ARTICLE = URL_WEBSITE + "/servlet/api/likeArticle/delete/";
	/** 收藏文章 */
	public static String URL_COLLECT_ARTICLE = URL_WEBSITE + "/servlet/api/collect/add/";
	/** 删除收藏文章 */
	public static String URL_DELETE_COLLECT_ARTICLE = URL_WEBSITE + "/servlet/api/collect/delete/";

	/** 查询文章评论 */
	public static String URL_SEARCH_ARTICLE_COMMENT = URL_WEBSITE + "/servlet/api/comment/article/";
	/** 查询日记评论 */
	public static String URL_SEARCH_NOTES_COMMENTS = URL_WEBSITE + "/servlet/api/comment/notes/";
	/** 发表文章评论 */
	public static String URL_ADD_ARTICLE_COMMENT = URL_WEBSITE + "/servlet/api/comment/article/add";
	/** 添加日记评论 */
	public static String URL_ADD_NOTES_COMMENT = URL_WEBSITE + "/servlet/api/comment/notes/add";
	/** 删除文章评论 */
	public static String URL_DELETE_ARTICLE_COMMENT = URL_WEBSITE + "/servlet/api/comment/article/delete/";
	/** 删除日记评论 */
	public static String URL_DELETE_NOTES_COMMENT = URL_WEBSITE + "/servlet/api/comment/notes/delete/";

	/* 用户 */
	/** 注册 */
	public static String URL_REGISTERED = URL_WEBSITE + "/servlet/api/registered/add";
	/** 检查用户名是否存在 */
	public static String URL_CHECK_USERNAME = URL_WEBSITE + "/servlet/api/registered/check/";
	/** 登陆 */
	public static String URL_LOGIN = URL_WEBSITE + "/j_spring_security_check_api";
	/* 用户详细 */
	/** 检查昵称是否存在 */
	public static String URL_CHECK_NICKNAME = URL_WEBSITE + "/servlet/api/registered/check/";
	/** 修改用户资料 */
	public static String URL_UPDATE = URL_WEBSITE + "/servlet/api/user/update/";
	/** 修改用户头像 */
	public static String URL_UPDATE_USER_HEAD_PORTRAIT = URL_WEBSITE + "/servlet/api/userIcon/update/";
	/** 根据ID查询用户信息/自己信息 */
	public static String URL_SEARCH_USER_DETAIL = URL_WEBSITE + "/servlet/api/userDetail/search/";
	/** 查询我的好友 */
	public static String URL_SEARCH_FRIENDS = URL_WEBSITE + "/servlet/api/friends/search";
	/** 用户搜索 */
	public static String URL_SEARCH_USER = URL_WEBSITE + "/servlet/api/friends/user/search/";
	/** 添加好友 */
	public static String URL_ADD_FRIENDS = URL_WEBSITE + "/servlet/api/friends/add/";

	/** 添加好友验证信息 */
	public static String URL_ADD_FRIENDS_VERIFY_MESSAGE = URL_WEBSITE + "/servlet/api/friends/verify/message/add";
	/** 查看待处理的好友验证信息 */
	public static String URL_FIND_FRIENDS_VERIFY_MESSAGE = URL_WEBSITE + "/servlet/api/friends/verify/message/search/";
	/** 处理好友验证信息 */
	public static String URL_UPDATE_FRIENDS_VERIFY_MESSAGE = URL_WEBSITE + "/servlet/api/friends/verify/message/update/";
	/** 查询好友详细 */
	public static String URL_SEARCH_FRIEND_DETAIL = URL_WEBSITE + "/servlet/api/friends/search/detail/";
	/** 查询好友请求的内容 */
	public static String URL_SEARCH_FRIENDS_SENDED_CONTENT = URL_WEBSITE + "/servlet/api/friends/search/content/";
	/** 验证用户是否是资源发送者的好友 */
	public static String URL_VALIDATE_USER = URL_WEBSITE + "/servlet/api/friends/validate/user/";
	/** 删除好友 */
	public static String URL_DELETE_FRIENDS = URL_WEBSITE + "/servlet/api/friends/delete/";

	/* 企业 */
	/** 查询企业类别 */
	public static String URL_SEARCH_ENTERPRISE_TYPE = URL_WEBSITE + "/servlet/api/enterpriseType/search";
	/** 通过文章ID查询企业文章 */
	public static String URL_SEARCH_ENTERPRISE_INFOMATION = URL_WEBSITE + "/servlet/api/enterpriseInformation/search/";
	/** 创建企业文章 */
	public static String URL_CREATE_INFORMATION_ARTICLE = URL_WEBSITE + "/servlet/api/enterpriseInformation/create";
	/** 修改文章 */
	public static String URL_UPDATE_INFOMATION = URL_WEBSITE + "/servlet/api/enterpriseInformation/update/";

	/** 查找企业 */
	public static String URL_SEARCH_COMPANY = URL_WEBSITE + "/servlet/api/company/search/";
	/** 通过用户ID查找企业 */
	public static String URL_SEARCH_BY_USER_DETAIL = URL_WEBSITE + "/servlet/api/company/search/userDetail/";

	/** 关注 */
	public static String URL_ADD_ATTENTION = URL_WEBSITE + "/servlet/api/attention/add/";
	/** 取消关注 */
	public static String URL_DELETE_ATTENTION = URL_WEBSITE + "/servlet/api/attention/delete/";
	/** 查看我的关注 */
	public static String URL_SEARCH_MY_ATTENTION = URL_WEBSITE + "/servlet/api/attention/search/myAttention";
	/** 查看被关注 */
	public static String URL_SEACH_BE_ATTENTION = URL_WEBSITE + "/servlet/api/attention/search/beAttention";

	/* 日记 */
	/** 查询日记 */
	public static String URL_SEARCH_NOTES_ARTICLE = URL_WEBSITE + "/servlet/api/notes/friends/";
	/** 创建日记 */
	public static String URL_CREATE_NOTES = URL_WEBSITE + "/servlet/api/notes/create";
	/** 修改日记 */
	public static String URL_UPDATE_NOTES = URL_WEBSITE + "/servlet/api/notes/update/";
	/** 自己的日记 */
	public static String URL_SEARCH_USER_NOTES = URL_WEBSITE + "/servlet/api/notes/search/usersNotes/";
	/** 点赞 */
	public static String URL_ADD_NOTES_LIKE = URL_WEBSITE + "/servlet/api/likeNotes/add/";
	/** 取消点赞 */
	public static String URL_DELETE_NOTES_LIKE = URL_WEBSITE + "/servlet/api/likeNotes/delete/";
	/** 查看日记 */
	public static String URL_SEARCH_NOTES_TIPS = URL_WEBSITE + "/servlet/api/notesTips/search";
	/** 查看是否有新日记 */
	public static String URL_CHECK_NOTES_TIPS = URL_WEBSITE + "/servlet/api/notesTips/check";
	/** 删除日记 */
	public static String URL_DELETE_NOTES = URL_WEBSITE + "/servlet/api/notes/delete/";
	/** 日记添加标签 */
	public static String URL_TALK_ADD_TAG = URL_WEBSITE + "/servlet/api/notes/add/tag/";
	/** 获取最新一篇日记 */
	public static String URL_SEARCH_NEW_DATE = URL_WEBSITE + "/servlet/api/notes/newDate";

	/* 日记标签 */
	/** 查看标签 */
	public static String URL_SEARCH_TAG = URL_WEBSITE + "/servlet/api/notesTag/search";
	/** 添加标签 */
	public static String URL_ADD_TAG = URL_WEBSITE + "/servlet/api/notesTag/add";
	/** 删除标签 */
	public static String URL_DELETE_TAG = URL_WEBSITE + "/servlet/api/notesTag/delete/";
	/** 编辑标签 */
	public static String URL_EDIT_TAG = URL_WEBSITE + "/servlet/api/notesTag/edit";

	/* 日记编辑 */
	/** 编辑标签下的文章 */
	public static String URL_EDIT_NOTES = URL_WEBSITE + "/servlet/api/notesTag/edit/content";

	/* 扮演者权限 */
	/** 查看扮演者权限 */
	public static String URL_SEARCH_APPLICATION_ACCESS = URL_WEBSITE + "/servlet/api/applicationAccess/search/";
	/** 查看所有扮演者权限 */
	public static String URL_SEARCH_ALL_APPLICATION_ACCESS = URL_WEBSITE + "/servlet/api/applicationAccess/all";
	/** 申请扮演者权限 */
	public static String URL_APPLY_APPLICATION_ACCESS = URL_WEBSITE + "/servlet/api/applicationAccess/apply";
	/** 查看已通过的扮演者权限 */
	public static String URL_SEARCH_ALREADY_PASS_APPLICATION_ACCESS = URL_WEBSITE + "/servlet/api/applicationAccess/search/pass";

	/** android APP更新 */
	public static String URL_CHECK_VERSION = URL_WEBSITE + "/servlet/api/version/version/android";
	/** 网页端跳转url */
	public static String URL_FORWARD_APP_URL = URL_WEBSITE + "/servlet/app";

	/* 图片接口 */
	/** 图片主机地址 */
	public static String URL_WEBSITE_IMAGE = System.getProperty("minotia.server", "https://www.social-app.example");
	/** 文章图片列表 */
	public static String URL_IMAGE_LIST = URL_WEBSITE_IMAGE + "/image/web/list/";
	/** 文章缩略图 */
	public static String URL_IMAGE_LOAD = URL_WEBSITE_IMAGE + "/image/web/images/";
	/** 创建文章图片 */
	public static String URL_IMAGE_CREATE = URL_WEBSITE_IMAGE + "/image/api/create/";
	/** 修改文章图片 */
	public static String URL_IMAGE_UPDATE = URL_WEBSITE_IMAGE + "/image/api/update/";
	/** 删除文章图片 */
	public static String URL_IMAGE_DELETE = URL_WEBSITE_IMAGE + "/image/web/delete/";
}
