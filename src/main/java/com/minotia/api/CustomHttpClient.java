/*
 * Wraps the app's server calls as static methods that each build a request with OkHttpUtils and
 * report back through a caller-supplied Callback or listener. Most methods either append ids,
 * pages or names to an API URL constant and send a GET, or POST a bean's encoding() JSON as one
 * form field, handing the caller's Callback to execute unchanged. The create and edit methods
 * chain requests instead. They post the record, take an id from the reply or from the bean, and
 * upload image files to a path built from that id. Some then send a follow-up update, and only
 * after that do they call onResponse and onFinish on the caller's Callback. No state is kept
 * between calls, and results come back only through callbacks.
 */
package com.minotia.api;

import android.text.TextUtils;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.builder.PostFileBuilder;
import com.lannoro.lib.okhttp.callback.Callback;
import com.lannoro.lib.okhttp.callback.JSONArrayCallback;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.okhttp.callback.StringCallback;
import com.minotia.activity.ImageBuilder;
import com.minotia.bean.ArticleValue;
import com.minotia.bean.CommentValue;
import com.minotia.bean.Company;
import com.minotia.bean.EnterpriseInfomationValue;
import com.minotia.bean.FriendsMessageValue;
import com.minotia.bean.Image;
import com.minotia.bean.NotesTagValue;
import com.minotia.bean.NotesValue;
import com.minotia.bean.RegisteredValue;
import com.minotia.bean.ResultValue;
import com.minotia.log.MyLog;
import com.minotia.util.JSONUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class holds no fields, so calls share no state here and can be
 * made in any order. Ordering exists only inside the chained create and edit methods, where each
 * step starts from the previous step's success handler.
 */
public class CustomHttpClient {

    /**
     * 查询文章列表
     *
     * @param tag      标签
     * @param type     文章类型
     * @param page     页码
     * @param callback 回调
     */
    public static void searchArticle(String tag, String type, int page, Callback callback) {
        // With a non-empty type the URL gains the type and the page as two segments: type "x" and
        // page 3 give URL_SEARCH_ARTICLE_BY_TYPE + "x/3". The page is appended as decimal text
        // with no range check, so 0 or a negative page reaches the server unchanged.
        String url;
        // A null or empty type asks for all articles: URL_SEARCH_ARTICLE + page.
        if (TextUtils.isEmpty(type)) url = API.URL_SEARCH_ARTICLE + page;
        else url = API.URL_SEARCH_ARTICLE_BY_TYPE + type + "/" + page;
        // The request carries the caller's tag, and the caller's Callback goes to execute
        // unchanged, so that Callback alone decides how the reply is parsed.
        OkHttpUtils
                .get()
                .tag(tag)
                .url(url)
                .build().execute(callback);
    }

    /**
     * 根据文章ID查询文章
     *
     * @param tag       标签
     * @param articleId 文章ID
     * @param callback  回调
     */
    public static void searchArticleById(String tag, Long articleId, Callback callback) {
        // String concatenation turns a null articleId into the text "null", so a null id still
        // sends a request rather than failing in this method.
        String url = API.URL_SEARCH_ARTICLE_BY_ID + articleId;
        OkHttpUtils
                .get()
                .tag(tag)
                .url(url)
                .build().execute(callback);
    }

    /**
     * 根据用户详情ID查询文章列表
     *
     * @param tag      标签
     * @param value    文章
     * @param callback 回调
     */
    public static void searchArticleByUserDetailId(String tag, ArticleValue value, Callback callback) {
        // Unlike the other article queries this is a POST. The bean's encoding() JSON is sent as
        // text in one form field named "article", so whatever the bean encodes travels in the body
        // and the URL is the bare constant.
        OkHttpUtils
                .post()
                .tag(tag)
                .addParams("article", value.encoding().toString())
                .url(API.URL_SEARCH_ARTICLE_BY_USER_DETAIL_ID)
                .build().execute(callback);
    }

    /**
     * 查询好友文章
     *
     * @param tag      标签
     * @param detailId 用户ID
     * @param page     页码
     * @param callback 回调
     */
    public static void searchFriendsArticle(String tag, Long detailId, int page, Callback callback) {
        // The user detail id and the page become two path segments: detailId 7 with page 2 gives
        // URL_SEARCH_FRIENDS_ARTICLE + "7/2".
        OkHttpUtils
                .get()
                .tag(tag)
                .url(API.URL_SEARCH_FRIENDS_ARTICLE + detailId + "/" + page)
                .build().execute(callback);
    }

    /**
     * 创建文章
     *
     * @param tag      标签
     * @param value    文章
     * @param images   文章图片
     * @param callback 回调
     */
    public static void createArticle(String tag,
                                     final ArticleValue value,
                                     final List<Image> images,
                                     final Callback callback) {
        System.out.println(value.toString());
        // Step one of up to three posts the article JSON under the form field "article". The
        // caller's Callback is not given to this request; the anonymous wrapper below decides
        // when, and with which reply, the caller hears back.
        OkHttpUtils
                .post()
                .tag(tag)
                .addParams("article", value.encoding().toString())
                .url(API.URL_CREATE_ARTICLE)
                .build().execute(new VerifyJSONObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                MyLog.d("VerifyJSONObjectCallback", " >> onResponse update>> ");
                // The create reply's "body" object is decoded into a ResultValue. Its id keys both
                // the image upload path and the follow-up update request.
                ResultValue resultValue = new ResultValue();
                resultValue.decoding(response.optJSONObject("body"));
                final Long id = resultValue.getId();
                // Only an id above zero continues. Otherwise the else branch at the end calls only
                // onFinish, and the caller gets neither onResponse nor onError.
                if (id > 0) {
                    // The token is the article type, a dot, then the id. A type of "x" with id 42
                    // gives "x.42", and the upload URL below becomes URL_IMAGE_CREATE +
                    // "article/x.42".
                    final StringBuilder token = new StringBuilder();
                    token.append(value.getType());
                    token.append(".");
                    token.append(id);
                    MyLog.e("VerifyJSONObjectCallback", " >> upload image token: " + token);
                    // With no images nothing is uploaded and no follow-up update is sent; the
                    // caller receives the create reply itself, then onFinish.
                    if (images == null || images.isEmpty()) {
                        callback.onResponse(response);
                        callback.onFinish();
                    } else {
                        // All files go into one multipart request, each under the same form field
                        // "image1" with its own file name, so two images make one upload carrying
                        // two parts.
                        PostFileBuilder builder = OkHttpUtils.postFile();
                        for (int i = 0, l = images.size(); i < l; i++) {
                            Image image = images.get(i);
                            builder.addImage("image1", image.file.getName(), image.file);
                        }
                        builder.tag(tag)
                                .url(API.URL_IMAGE_CREATE + "article/" + token.toString())
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Throwable e) {
                                        // An upload failure ends the chain with onError then
                                        // onFinish. The create request has already succeeded,
                                        // nothing here undoes it, and the update step is not sent.
                                        MyLog.e("VerifyJSONObjectCallback", "update image", e);
                                        callback.onError(e);
                                        callback.onFinish();
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        // The follow-up update for the same id is sent only after
                                        // the upload replies, and the upload reply itself is not
                                        // inspected. This request runs under the fixed tag
                                        // "VerifyJSONObjectCallback" rather than the caller's tag.
                                        CustomHttpClient.updateArticle("VerifyJSONObjectCallback", id, new JSONObjectCallback() {
                                            @Override
                                            public void onError(Throwable e) {
                                                MyLog.e("VerifyJSONObjectCallback", "update article error....", e);
                                                callback.onError(e);
                                                callback.onFinish();
                                            }

                                            @Override
                                            public void onResponse(JSONObject response) {
                                                MyLog.e("VerifyJSONObjectCallback", "update article response " + response.toString());
                                                // The update counts as done only when both "success"
                                                // and "body" read as true. optBoolean returns false
                                                // for a missing or unreadable value, so a reply
                                                // lacking either key falls into the onFinish-only
                                                // branches below.
                                                boolean result = response.optBoolean("success", false);
                                                if (result) {
                                                    result = response.optBoolean("body", false);
                                                    if (result) {
                                                        // On success the caller receives the update reply,
                                                        // not the create reply that the no-image path passes
                                                        // on.
                                                        callback.onResponse(response);
                                                    } else {
                                                        callback.onFinish();
                                                    }
                                                } else {
                                                    callback.onFinish();
                                                }
                                            }

                                            @Override
                                            public void onFinish() {
                                                callback.onFinish();
                                            }
                                        });
                                    }
                                });
                    }
                } else {
                    callback.onFinish();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed create request reaches the caller as onError followed by onFinish; no
                // upload or update is attempted.
                MyLog.e("VerifyJSONObjectCallback", "error....", e);
                callback.onError(e);
                callback.onFinish();
            }
        });
    }

    /**
     * 修改文章信息
     *
     * @param tag       标签
     * @param articleId 文章ID
     * @param callback  回调
     */
    public static void updateArticle(String tag, long articleId, Callback callback) {
        // Sends only the id in the path. createArticle calls this after a successful image upload
        // and passes its own JSONObjectCallback.
        OkHttpUtils.get().tag(tag)
                .url(API.URL_UPDATE_ARTICLE + articleId)
                .build().execute(callback);
    }

    /**
     * 查阅文章
     *
     * @param tag       标签
     * @param articleId 文章ID
     * @param callback  回调
     */
    public static void readArticle(String tag, long articleId, Callback callback) {
        // readArticle and forwardArticle are plain GETs with the id as the last path segment; the
        // primitive long parameter rules out a null id.
        OkHttpUtils.get()
                .tag(tag)
                .url(API.URL_READ_ARTICLE + articleId)
                .build().execute(callback);
    }

    /**
     * 转发文章
     *
     * @param tag       标签
     * @param articleId 文章ID
     * @param callback  回调
     */
    public static void forwardArticle(String tag, long articleId, Callback callback) {
        // Same shape as readArticle, differing only in the URL constant.
        OkHttpUtils.get()
                .tag(tag)
                .url(API.URL_FORWARD_ARTICLE + articleId)
                .build().execute(callback);
    }

    /**
     * 喜欢文章
     *
     * @param tag          标签
     * @param userDetailId 用户详情ID
     * @param articleId    文章ID
     * @param callback     回调
     */
    public static void addLikeArticle(String tag, Long userDetailId, Long articleId, Callback callback) {
        // The URL puts the user detail id before the article id: 3 and 42 give URL_LIKE_ARTICLE +
        // "3/42". The URL is logged at error level before the request goes out.
        String url = API.URL_LIKE_ARTICLE + userDetailId + "/" + articleId;
        MyLog.e(tag, "addLikeArticle >> " + url);
        OkHttpUtils.get()
                .tag(tag)
                .url(url)
                .build().execute(callback);
    }

    /**
     * 取消喜欢文章
     *
     * @param tag          标签
     * @param userDetailId 用户详情ID
     * @param articleId    文章ID
     * @param callback     回调
     */
    public static void removeLikeArticle(String tag, Long userDetailId, Long articleId, Callback callback) {
        // Mirrors addLikeArticle with the same segment order, so the pair sent here must match the
        // pair sent when liking.
        String url = API.URL_UNLIKE_ARTICLE + userDetailId + "/" + articleId;
        MyLog.e(tag, "removeLikeArticle >> " + url);
        OkHttpUtils.get()
                .tag(tag)
                .url(url)
                .build().execute(callback);
    }

    /**
     * 查询文章详情
     *
     * @param tag       标签
     * @param articleId 文章ID
     * @param callback  回调
     */
    public static void searchArticleDetail(String tag, Long articleId, Callback callback) {
        // A null Long article id is appended as "null", as in searchArticleById.
        OkHttpUtils.get().tag(tag)
                .url(API.URL_SEARCH_ARTICLE_DETAIL + articleId)
                .build().execute(callback);
    }

    /**
     * 收藏文章
     *
     * @param tag       标签
     * @param userId    用户ID
     * @param articleId 文章ID
     * @param callback  回调
     */
    public static void collectArticle(String tag, long userId, long articleId, Callback callback) {
        // The user id comes first, then the article id: 5 and 42 give URL_COLLECT_ARTICLE +
        // "5/42". cancelCollectArticle below uses the same order.
        OkHttpUtils.get().tag(tag)
                .url(API.URL_COLLECT_ARTICLE + userId + "/" + articleId)
                .build().execute(callback);
    }

    /**
     * 取消收藏文章
     *
     * @param tag       标签
     * @param userId    用户ID
     * @param articleId 文章ID
     * @param callback  回调
     */
    public static void cancelCollectArticle(String tag, long userId, long articleId, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_DELETE_COLLECT_ARTICLE + userId + "/" + articleId)
                .build().execute(callback);
    }

    /**
     * 查询文章评论
     *
     * @param tag          标签
     * @param articleId    文章ID
     * @param userDetailId 用户详情ID
     * @param callback     回调
     */
    public static void searchArticleComment(String tag, long articleId, long userDetailId, Callback callback) {
        // Here the article id comes first and the user detail id second, the reverse of the like
        // URLs: 42 and 3 give URL_SEARCH_ARTICLE_COMMENT + "42/3".
        OkHttpUtils.get().tag(tag)
                .url(API.URL_SEARCH_ARTICLE_COMMENT + articleId + "/" + userDetailId)
                .build().execute(callback);
    }

    /**
     * 查询日记评论
     *
     * @param tag          标签
     * @param notesId      日记ID
     * @param userDetailId 用户详情ID
     * @param callback     回调
     */
    public static void searchNotesComments(String tag, Long notesId, Long userDetailId, Callback callback) {
        // Same order as the article comment query: notes id first, then user detail id.
        OkHttpUtils.get()
                .tag(tag)
                .url(API.URL_SEARCH_NOTES_COMMENTS + notesId + "/" + userDetailId)
                .build().execute(callback);
    }

    /**
     * 增加文章评论
     *
     * @param tag      标签
     * @param value    评论
     * @param callback 回调
     */
    public static void addArticleComment(String tag, CommentValue value, Callback callback) {
        // Posts the comment bean's JSON text under the form field "comment". addNotesComment below
        // sends the same field and differs only in the URL.
        OkHttpUtils.post().tag(tag)
                .addParams("comment", value.encoding().toString())
                .url(API.URL_ADD_ARTICLE_COMMENT)
                .build().execute(callback);
    }

    /**
     * 增加日记评论
     *
     * @param tag      标签
     * @param value    评论
     * @param callback 回调
     */
    public static void addNotesComment(String tag, CommentValue value, Callback callback) {
        OkHttpUtils.post().tag(tag)
                .addParams("comment", value.encoding().toString())
                .url(API.URL_ADD_NOTES_COMMENT)
                .build().execute(callback);
    }

    /**
     * 删除文章评论
     *
     * @param tag       标签
     * @param commentId 评论ID
     * @param callback  回调
     */
    public static void deleteArticleComment(String tag, Long commentId, Callback callback) {
        // Deletion is a GET with the comment id as the last segment; the article and notes
        // variants differ only in their URL constant.
        OkHttpUtils.get()
                .tag(tag)
                .url(API.URL_DELETE_ARTICLE_COMMENT + commentId)
                .build().execute(callback);
    }

    /**
     * 删除日记评论
     *
     * @param tag       标签
     * @param commentId 评论ID
     * @param callback  回调
     */
    public static void deleteNotesComment(String tag, Long commentId, Callback callback) {
        OkHttpUtils.get()
                .tag(tag)
                .url(API.URL_DELETE_NOTES_COMMENT + commentId)
                .build().execute(callback);
    }

    /**
     * 注册用户
     *
     * @param tag      标签
     * @param value    注册信息
     * @param callback 回调
     */
    public static void registered(String tag, RegisteredValue value, Callback callback) {
        // The registration bean's JSON goes in a single form field named "register".
        OkHttpUtils.post().tag(tag)
                .addParams("register", value.encoding().toString())
                .url(API.URL_REGISTERED)
                .build().execute(callback);
    }

    /**
     * 检测用户名是否可用
     *
     * @param tag      标签
     * @param username 用户名
     * @param callback 回调
     */
    public static void checkUsername(String tag, String username, Callback callback) {
        // The username is appended as given, with no encoding in this method, so it has to be
        // usable as one path segment.
        OkHttpUtils.get().tag(tag)
                .url(API.URL_CHECK_USERNAME + username)
                .build().execute(callback);
    }

    /**
     * 登录
     *
     * @param tag      标签
     * @param userName 用户名
     * @param password 密码
     * @param callback 回调
     */
    public static void login(String tag, String userName, String password, Callback callback) {
        // The credentials go in the POST body as the form fields "j_username" and "j_password",
        // not in the URL. The reply is handled entirely by the caller's Callback.
        OkHttpUtils.post()
                .tag(tag)
                .addParams("j_username", userName)
                .addParams("j_password", password)
                .url(API.URL_LOGIN)
                .build().execute(callback);
    }

    /**
     * 检测昵称是否可用
     *
     * @param tag      标签
     * @param nickname 昵称
     * @param callback 回调
     */
    public static void checkNickname(String tag, String nickname, Callback callback) {
        // As in checkUsername, the nickname becomes the last path segment unchanged.
        OkHttpUtils.get().tag(tag)
                .url(API.URL_CHECK_NICKNAME + nickname)
                .build().execute(callback);
    }

    /**
     * 修改用户信息
     *
     * @param tag      标签
     * @param userId   用户ID
     * @param key      键
     * @param value    值
     * @param callback 回调
     */
    public static void updatePersonalEdit(String tag, Long userId, String key, String value, Callback callback) {
        // Builds three segments from userId, key and value: 5, "k" and "v" give URL_UPDATE +
        // "5/k/v". Each part is appended as given, so a key or value containing a slash would add
        // extra segments.
        OkHttpUtils.get().tag(tag)
                .url(API.URL_UPDATE + userId + "/" + key + "/" + value)
                .build().execute(callback);
    }

    /**
     * 上传用户头像
     *
     * @param tag      标签
     * @param userId   用户ID
     * @param filename 文件名
     * @param image    图片文件
     * @param callback 回调
     */
    public static void uploadUserHeadPortrait(final String tag, final Long userId, String filename, File image, final Callback callback) {
        // Step one of two uploads the file under the form field "image" to a path built from the
        // user id and the file name. User id 5 with "a.jpg" gives URL_IMAGE_UPDATE +
        // "user/userDetail.5/a.jpg".
        OkHttpUtils.postFile()
                .addImage("image", filename, image)
                .tag(tag)
                .url(API.URL_IMAGE_UPDATE + "user/userDetail." + userId + "/" + filename)
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                MyLog.e("CustomHttpClient", response);
                // Once the upload replies, a GET to URL_UPDATE_USER_HEAD_PORTRAIT with the user id
                // follows. The upload reply is only logged, and this second request keeps the
                // caller's tag.
                OkHttpUtils.get()
                        .tag(tag)
                        .url(API.URL_UPDATE_USER_HEAD_PORTRAIT + userId)
                        .build().execute(new JSONObjectCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.e("CustomHttpClient", response.toString());
                        // The caller receives the JSON reply of this second request, not the
                        // upload reply.
                        callback.onResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.e("CustomHttpClient", "upload error...", e);
                        // This handler forwards only the error; the caller's onFinish is forwarded
                        // by the onFinish override below.
                        callback.onError(e);
                    }

                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                // A failed upload skips the second request and ends with onError then onFinish.
                MyLog.e("CustomHttpClient", "onError", e);
                callback.onError(e);
                callback.onFinish();
            }
        });
    }

    /**
     * 查询用户信息
     *
     * @param tag      标签
     * @param callback 回调
     */
    public static void searchUserDetail(String tag, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_SEARCH_USER_DETAIL)
                .build().execute(callback);
    }

    /**
     * 查询朋友
     *
     * @param tag      标签
     * @param username 用户名
     * @param callback 回调
     */
    public static void searchFriends(String tag, String username, Callback callback) {
        // The username is appended as the last segment unchanged, the same rule as checkUsername.
        OkHttpUtils.get().tag(tag)
                .url(API.URL_SEARCH_USER + username)
                .build().execute(callback);
    }

    /**
     * 查询好友信息
     *
     * @param tag      标签
     * @param callback 回调
     */
    public static void loadFriends(String tag, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_SEARCH_FRIENDS)
                .build().execute(callback);
    }

    /**
     * 添加朋友验证信息
     *
     * @param tag      标签
     * @param value    验证信息
     * @param callback 回调
     */
    public static void addFriendsVerifyMessage(String tag, FriendsMessageValue value, Callback callback) {
        // The bean is printed to standard output, then posted as JSON text under the form field
        // "friendsMessageValue".
        System.out.println(value.toString());
        OkHttpUtils.post().tag(tag)
                .addParams("friendsMessageValue", value.encoding().toString())
                .url(API.URL_ADD_FRIENDS_VERIFY_MESSAGE)
                .build().execute(callback);
    }

    /**
     * 查询朋友验证信息
     *
     * @param tag          标签
     * @param userDetailId 用户详情ID
     * @param callback     回调
     */
    public static void findFriendsVerifyMessages(String tag, Long userDetailId, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_FIND_FRIENDS_VERIFY_MESSAGE + userDetailId)
                .build().execute(callback);
    }

    /**
     * 更新朋友验证消息状态
     *
     * @param tag      标签
     * @param id       验证信息ID
     * @param relation 状态
     * @param callback 回调
     */
    public static void updateFriendsVerifyMessages(String tag, Long id, String relation, Callback callback) {
        // The message id and the relation become two segments: id 8 with relation "r" gives
        // URL_UPDATE_FRIENDS_VERIFY_MESSAGE + "8/r".
        OkHttpUtils.get().tag(tag)
                .url(API.URL_UPDATE_FRIENDS_VERIFY_MESSAGE + id + "/" + relation)
                .build().execute(callback);
    }

    /**
     * 查询好友详情
     *
     * @param tag          标签
     * @param userDetailId 用户详情ID
     * @param callback     回调
     */
    public static void searchFriendDetail(String tag, Long userDetailId, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_SEARCH_FRIEND_DETAIL + userDetailId)
                .build().execute(callback);
    }

    /**
     * 验证手机号码
     *
     * @param tag          标签
     * @param phoneNumbers 手机号码
     * @param callback     回调
     */
    public static void validateUser(String tag, String phoneNumbers, Callback callback) {
        // The phone number string is appended as the last segment without encoding.
        OkHttpUtils.get().tag(tag)
                .url(API.URL_VALIDATE_USER + phoneNumbers)
                .build().execute(callback);
    }

    /**
     * 删除朋友
     *
     * @param tag          标签
     * @param userDetailId 用户详情ID
     * @param callback     回调
     */
    public static void deleteFriend(String tag, Long userDetailId, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_DELETE_FRIENDS + userDetailId)
                .build().execute(callback);
    }

    /**
     * 查询企业类型
     *
     * @param tag      标签
     * @param callback 回调
     */
    public static void searchEnterpreseType(String tag, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_SEARCH_ENTERPRISE_TYPE)
                .build().execute(callback);
    }

    /**
     * 查询企业信息
     *
     * @param tag      标签
     * @param page     页数
     * @param callback 回调
     */
    public static void searchEnterpriseInfomation(String tag, int page, Callback callback) {
        // The page number is the only path parameter; it is appended with no range check.
        OkHttpUtils.get()
                .tag(tag)
                .url(API.URL_SEARCH_ENTERPRISE_INFOMATION + page)
                .build().execute(callback);
    }

    /**
     * 创建企业文章
     *
     * @param tag      标签
     * @param value    企业文章
     * @param images   图片
     * @param callback 回调
     */
    public static void createEnterpriseArticle(final String tag,
                                               EnterpriseInfomationValue value,
                                               final List<Image> images,
                                               final Callback callback) {
        // Same shape as createArticle: post the record under the form field
        // "enterpriseInformation", upload the images, then send a follow-up update. The anonymous
        // wrapper decides what the caller sees.
        OkHttpUtils
                .post()
                .tag(tag)
                .addParams("enterpriseInformation", value.encoding().toString())
                .url(API.URL_CREATE_INFORMATION_ARTICLE)
                .build().execute(new VerifyJSONObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                MyLog.d("VerifyJSONObjectCallback", " >> onResponse update>> ");
                ResultValue resultValue = new ResultValue();
                resultValue.decoding(response.optJSONObject("body"));
                final Long id = resultValue.getId();
                // Id 42 gives the token "enterpriseInformation/42", and the upload URL is
                // URL_IMAGE_CREATE plus that token. Unlike createArticle, there is no "article/"
                // segment and no dot between type and id.
                final StringBuilder token = new StringBuilder();
                token.append("enterpriseInformation");
                token.append("/");
                token.append(id);
                MyLog.e("VerifyJSONObjectCallback", " >> upload image token: " + token);
                // With no images the caller gets the create reply and onFinish, and
                // updateInfomation is not called.
                if (images == null || images.isEmpty()) {
                    callback.onResponse(response);
                    callback.onFinish();
                } else {
                    // Each image is added under the form field "image1" in one multipart request,
                    // as in createArticle.
                    PostFileBuilder builder = OkHttpUtils.postFile();
                    for (int i = 0, l = images.size(); i < l; i++) {
                        Image image = images.get(i);
                        builder.addImage("image1", image.file.getName(), image.file);
                    }
                    builder.tag(tag)
                            .url(API.URL_IMAGE_CREATE + token.toString())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Throwable e) {
                                    MyLog.e("VerifyJSONObjectCallback", "update image", e);
                                    // An upload failure ends with onError and onFinish, and the
                                    // follow-up update is not sent.
                                    callback.onError(e);
                                    callback.onFinish();
                                }

                                @Override
                                public void onResponse(String response) {
                                    MyLog.e("VerifyJSONObjectCallback", "publish success id = " + id);
                                    // After the upload replies, updateInfomation runs for the same
                                    // id under the fixed tag "VerifyJSONObjectCallback". Its reply
                                    // arrives as a String and is not parsed.
                                    updateInfomation("VerifyJSONObjectCallback", id, new StringCallback() {
                                        @Override
                                        public void onError(Throwable e) {
                                            MyLog.e("VerifyJSONObjectCallback", "update information error....", e);
                                            callback.onError(e);
                                        }

                                        @Override
                                        public void onResponse(String response) {
                                            // The caller receives a new object holding only
                                            // "success": true rather than any server reply, so no
                                            // other key can be read from it. The try exists only
                                            // because put declares the checked JSONException.
                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("success", true);
                                                callback.onResponse(jsonObject);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFinish() {
                                            // The caller's onFinish comes through here, since the
                                            // onError above forwards only the error.
                                            callback.onFinish();
                                        }
                                    });
                                }
                            });
                }
            }

            @Override
            public void onError(Throwable e) {
                MyLog.e("VerifyJSONObjectCallback", "error....", e);
                callback.onError(e);
                callback.onFinish();
            }
        });
    }

    /**
     * 修改企业文章信息
     *
     * @param tag           标签
     * @param infomationId 企业ID
     * @param callback      回调
     */
    public static void updateInfomation(String tag, long infomationId, Callback callback) {
        // Called by createEnterpriseArticle after its upload. The parameter is a primitive long,
        // so the Long passed there is unboxed at the call.
        OkHttpUtils.get().tag(tag)
                .url(API.URL_UPDATE_INFOMATION + infomationId)
                .build().execute(callback);
    }

    /**
     * 查询公司
     *
     * @param tag       标签
     * @param typeIds   公司类型ID
     * @param page      页码
     * @param callback  回调
     */
    public static void searchCompany(String tag, String typeIds, int page, Callback callback) {
        // The type ids string and the page become two segments: "t" and 0 give URL_SEARCH_COMPANY
        // + "t/0". The string is appended unchanged.
        OkHttpUtils.get()
                .tag(tag)
                .url(API.URL_SEARCH_COMPANY + typeIds + "/" + page)
                .build().execute(callback);
    }

    /**
     * 根据用户详情查询用户
     *
     * @param tag          标签
     * @param userDetailId 用户详情ID
     * @param callback     回调
     */
    public static void searchByUserDetail(String tag, Long userDetailId, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_SEARCH_BY_USER_DETAIL + userDetailId)
                .build().execute(callback);
    }

    /**
     * 添加关注
     *
     * @param tag          标签
     * @param userId       用户ID
     * @param userDetailId 用户详情ID
     * @param callback     回调
     */
    public static void addAttention(String tag, Long userId, Long userDetailId, Callback callback) {
        // The user id comes first, then the user detail id. The built URL is logged under a fixed
        // label, while the request itself still carries the caller's tag.
        String url = API.URL_ADD_ATTENTION + userId + "/" + userDetailId;
        MyLog.e("addAttention >> url ", url);
        OkHttpUtils.get()
                .tag(tag)
                .url(url)
                .build().execute(callback);
    }

    /**
     * 取消关注
     *
     * @param tag          标签
     * @param userId       用户ID
     * @param userDetailId 用户详情ID
     * @param callback     回调
     */
    public static void deleteAttention(String tag, Long userId, Long userDetailId, Callback callback) {
        // Uses the same segment order as addAttention, so the pair sent to delete matches the pair
        // sent to add.
        String url = API.URL_DELETE_ATTENTION + userId + "/" + userDetailId;
        MyLog.e("deleteAttention >> url ", url);
        OkHttpUtils.get()
                .tag(tag)
                .url(url)
                .build().execute(callback);
    }

    /**
     * 查询我的关注
     *
     * @param tag      标签
     * @param callback 回调
     */
    public static void searchMyAttention(String tag, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_SEARCH_MY_ATTENTION)
                .build().execute(callback);
    }

    /**
     * 查询被关注
     *
     * @param tag      标签
     * @param callback 回调
     */
    public static void searchBeAttention(String tag, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_SEACH_BE_ATTENTION)
                .build().execute(callback);
    }

    /**
     * 查询好友日记
     *
     * @param tag      标签
     * @param page     页码
     * @param callback 回调
     */
    public static void searchFriendsNotes(String tag, int page, Callback callback) {
        // Only the page goes into the path; no user id is sent in this request.
        OkHttpUtils.get()
                .tag(tag)
                .url(API.URL_SEARCH_NOTES_ARTICLE + page)
                .build().execute(callback);
    }

    /**
     * 发布日记
     *
     * @param tag      标签
     * @param value    日记
     * @param images   文章图片
     * @param callback 回调
     */
    public static void createNotes(String tag,
                                   final NotesValue value,
                                   final List<File> images,
                                   final Callback callback) {
        // Posts the notes bean under the form field "notes". Unlike createArticle, at most one
        // more request follows, the image upload; no update is sent afterwards.
        OkHttpUtils
                .post()
                .tag(tag)
                .addParams("notes", value.encoding().toString())
                .url(API.URL_CREATE_NOTES)
                .build().execute(new VerifyJSONObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                MyLog.d("VerifyJSONObjectCallback", " >> onResponse update>> ");
                ResultValue resultValue = new ResultValue();
                resultValue.decoding(response.optJSONObject("body"));
                final Long id = resultValue.getId();
                // An id of zero or less passes the create response on as it is, and nothing is
                // uploaded.
                if (id <= 0) {
                    callback.onResponse(response);
                    callback.onFinish();
                } else {
                    // Id 42 gives the token "notes/42", so the upload URL is URL_IMAGE_CREATE +
                    // "notes/42".
                    final StringBuilder token = new StringBuilder();
                    token.append("notes");
                    token.append("/");
                    token.append(id);
                    // With no images, the caller gets the create reply and then onFinish.
                    if (images == null || images.isEmpty()) {
                        callback.onResponse(response);
                        callback.onFinish();
                    } else {
                        // The list holds plain File objects, so each part takes the file's own
                        // name. All parts go under "image1" in one request.
                        PostFileBuilder builder = OkHttpUtils.postFile();
                        for (int i = 0, l = images.size(); i < l; i++) {
                            File image = images.get(i);
                            builder.addImage("image1", image.getName(), image);
                        }
                        builder.tag(tag)
                                .url(API.URL_IMAGE_CREATE + token.toString())
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Throwable e) {
                                        MyLog.e("VerifyJSONObjectCallback", "update image", e);
                                        // An upload failure ends with onError and onFinish after
                                        // the create request has already succeeded.
                                        callback.onError(e);
                                        callback.onFinish();
                                    }

                                    @Override
                                    public void onResponse(String uploadResponse) {
                                        MyLog.e("VerifyJSONObjectCallback", "publish success id = " + id);
                                        // The inner parameter is named uploadResponse, so response
                                        // here is the outer create response. After the images are
                                        // uploaded, that create response is what goes to the caller;
                                        // no update request follows, unlike createArticle.
                                        callback.onResponse(response);
                                        callback.onFinish();
                                    }
                                });
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                MyLog.e("VerifyJSONObjectCallback", "error....", e);
                // A failed create request reaches the caller as onError then onFinish; no upload
                // is attempted.
                callback.onError(e);
                callback.onFinish();
            }
        });
    }

    /**
     * 修改日记信息
     *
     * @param tag      标签
     * @param id       日记ID
     * @param callback 回调
     */
    public static void updateNotes(String tag, Long id, Callback callback) {
        // createNotes does not call this; it is a separate GET with the notes id appended.
        OkHttpUtils.get().tag(tag)
                .url(API.URL_UPDATE_NOTES + id)
                .build().execute(callback);
    }

    /**
     * 查询用户日记
     *
     * @param tag      标签
     * @param detailId 用户详情ID
     * @param page     页码
     * @param callback 回调
     */
    public static void searchUserNotes(String tag, Long detailId, int page, Callback callback) {
        // The user detail id and the page form two segments, in that order.
        OkHttpUtils.get()
                .tag(tag)
                .url(API.URL_SEARCH_USER_NOTES + detailId + "/" + page)
                .build().execute(callback);
    }

    /**
     * 添加日记喜欢
     *
     * @param tag      标签
     * @param detailId 用户详情ID
     * @param id       日记ID
     * @param callback 回调
     */
    public static void addNotesLike(String tag, Long detailId, Long id, Callback callback) {
        // Detail id first, then notes id; removeNotesLike below uses the same order.
        OkHttpUtils.get()
                .tag(tag)
                .url(API.URL_ADD_NOTES_LIKE + detailId + "/" + id)
                .build().execute(callback);
    }

    /**
     * 删除日记喜欢
     *
     * @param tag      标签
     * @param detailId 用户详情ID
     * @param id       日记ID
     * @param callback 回调
     */
    public static void removeNotesLike(String tag, Long detailId, Long id, Callback callback) {
        OkHttpUtils.get()
                .tag(tag)
                .url(API.URL_DELETE_NOTES_LIKE + detailId + "/" + id)
                .build().execute(callback);
    }

    /**
     * 查询日记新标志
     *
     * @param tag      标签
     * @param callback 回调
     */
    public static void searchNotesTips(String tag, Callback callback) {
        // Both tip queries send no parameters; nothing in their URLs names a user or a notes
        // record.
        OkHttpUtils.get().tag(tag)
                .url(API.URL_SEARCH_NOTES_TIPS)
                .build().execute(callback);
    }

    /**
     * 检测日记新标志
     *
     * @param tag      标签
     * @param callback 回调
     */
    public static void checkNotesTips(String tag, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_CHECK_NOTES_TIPS)
                .build().execute(callback);
    }

    /**
     * 删除日记
     *
     * @param tag      标签
     * @param notesId  日记ID
     * @param callback 回调
     */
    public static void deleteTalk(String tag, Long notesId, Callback callback) {
        // Sends the notes id as the last segment of URL_DELETE_NOTES.
        OkHttpUtils.get().tag(tag)
                .url(API.URL_DELETE_NOTES + notesId)
                .build().execute(callback);
    }

    /**
     * 增加日记标签
     *
     * @param tag      标签
     * @param notesId  日记ID
     * @param tagId    日记标签ID
     * @param callback 回调
     */
    public static void addFriendsTalkTag(String tag, Long notesId, Long tagId, Callback callback) {
        // Notes id first, then tag id: 42 and 7 give URL_TALK_ADD_TAG + "42/7".
        OkHttpUtils.get()
                .tag(tag)
                .url(API.URL_TALK_ADD_TAG + notesId + "/" + tagId)
                .build().execute(callback);
    }

    /**
     * 查询日记日期
     *
     * @param tag      标签
     * @param callback 回调
     */
    public static void searchNewDate(String tag, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_SEARCH_NEW_DATE)
                .build().execute(callback);
    }

    /**
     * 查询日记标签
     *
     * @param tag      标签
     * @param callback 回调
     */
    public static void searchTag(String tag, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_SEARCH_TAG)
                .build().execute(callback);
    }

    /**
     * Posts the tag bean's JSON text under the form field "notesTag" to URL_ADD_TAG.
     */
    public static void addTag(String tag, NotesTagValue value, Callback callback) {
        OkHttpUtils.post()
                .addParams("notesTag", value.encoding().toString())
                .url(API.URL_ADD_TAG)
                .build().execute(callback);
    }

    /**
     * The tag id is the last path segment; a null Long becomes "null".
     */
    public static void deleteTag(String tag, Long tagId, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_DELETE_TAG + tagId)
                .build().execute(callback);
    }

    /**
     * Sends the same "notesTag" field as addTag, so the two requests differ only in their URL
     * constant.
     */
    public static void editTag(String tag, NotesTagValue value, Callback callback) {
        OkHttpUtils.post().tag(tag)
                .addParams("notesTag", value.encoding().toString())
                .url(API.URL_EDIT_TAG)
                .build().execute(callback);
    }

    /**
     * Also takes a NotesTagValue and posts it under "notesTag", here to URL_EDIT_NOTES.
     */
    public static void editNotesContent(String tag, NotesTagValue value, Callback callback) {
        OkHttpUtils.post().tag(tag)
                .addParams("notesTag", value.encoding().toString())
                .url(API.URL_EDIT_NOTES)
                .build().execute(callback);
    }

    /**
     * The offset is appended as the last segment with no range check.
     */
    public static void searchApplicationAccess(String tag, int offset, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_SEARCH_APPLICATION_ACCESS + offset)
                .build().execute(callback);
    }

    public static void searchAllApplicationAccess(String tag, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_SEARCH_ALL_APPLICATION_ACCESS)
                .build().execute(callback);
    }

    /**
     * Posts a company application, then uploads two attachments one after the other. The caller
     * hears back only after both uploads succeed, or after the first failure.
     */
    public static void applyApplicationAccess(String tag,
                                              Company company,
                                              final File businessLicenseAttachment,
                                              final File identityAttachment,
                                              final Callback callback) {
        OkHttpUtils.post().tag(tag)
                .addParams("company", company.encoding().toString())
                .url(API.URL_APPLY_APPLICATION_ACCESS)
                .build().execute(new VerifyJSONObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                System.out.println("apply access response = " + response.toString());
                // The id is read as a number straight from "body". optLong gives 0 when that key
                // is missing or not numeric, and the paths below are then built with 0.
                final Long id = response.optLong("body");
                // Id 42 gives "company/businessLicense.42" and "company/identity.42", each
                // appended to URL_IMAGE_CREATE.
                final StringBuilder businessLicenseToken = new StringBuilder();
                businessLicenseToken.append("company");
                businessLicenseToken.append("/");
                businessLicenseToken.append("businessLicense.");
                businessLicenseToken.append(id);
                final StringBuilder identityToken = new StringBuilder();
                identityToken.append("company");
                identityToken.append("/");
                identityToken.append("identity.");
                identityToken.append(id);
                // Both files are needed for any upload. If either is null, neither is sent, and
                // the caller gets the apply reply at once.
                if (businessLicenseAttachment == null || identityAttachment == null) {
                    callback.onResponse(response);
                    callback.onFinish();
                } else {
                    PostFileBuilder businessLicenseBuilder = OkHttpUtils.postFile();
                    // The part name sent with the file comes from the id, for example
                    // "businessLicense.42.jpg", whatever the local file is called.
                    businessLicenseBuilder.addImage("image", "businessLicense." + id + ".jpg", businessLicenseAttachment);
                    businessLicenseBuilder.tag(tag)
                            .url(API.URL_IMAGE_CREATE + businessLicenseToken.toString())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Throwable e) {
                                    // A failed licence upload ends the chain, so the identity file
                                    // is not sent.
                                    callback.onError(e);
                                    callback.onFinish();
                                }

                                @Override
                                public void onResponse(String businessLicenseResponse) {
                                    // The identity upload starts only inside the licence upload's
                                    // success handler, so the two run strictly in order.
                                    PostFileBuilder identityBuilder = OkHttpUtils.postFile();
                                    identityBuilder.addImage("image", "identity." + id + ".jpg", identityAttachment);
                                    identityBuilder.tag(tag)
                                            .url(API.URL_IMAGE_CREATE + identityToken.toString())
                                            .build()
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onError(Throwable e) {
                                                    callback.onError(e);
                                                    callback.onFinish();
                                                }

                                                @Override
                                                public void onResponse(String identityResponse) {
                                                    // The caller gets the apply reply captured from the
                                                    // outer handler; neither upload reply is passed on.
                                                    callback.onResponse(response);
                                                    callback.onFinish();
                                                }
                                            });
                                }
                            });
                }
            }

            @Override
            public void onError(Throwable e) {
                MyLog.e("VerifyJSONObjectCallback", "error...", e);
                // A failed apply post means nothing is uploaded; the caller gets onError then
                // onFinish.
                callback.onError(e);
                callback.onFinish();
            }
        });
    }

    /**
     * Posts to the same URL as applyApplicationAccess, but takes the id from the company bean
     * instead of the reply. Both images are replaced through URL_IMAGE_UPDATE at fixed file paths.
     */
    public static void editApplicationAccess(String tag,
                                             Company company,
                                             final File businessLicenseAttachment,
                                             final File identityAttachment,
                                             final Callback callback) {
        OkHttpUtils.post().tag(tag)
                .addParams("company", company.encoding().toString())
                .url(API.URL_APPLY_APPLICATION_ACCESS)
                .build().execute(new VerifyJSONObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                System.out.println("edit access response = " + response.toString());
                // Company id 42 gives "company/businessLicense.42/001.jpg" and
                // "company/identity.42/002.jpg". The post reply is not read for an id.
                final StringBuilder businessLicenseToken = new StringBuilder();
                businessLicenseToken.append("company");
                businessLicenseToken.append("/");
                businessLicenseToken.append("businessLicense.");
                businessLicenseToken.append(company.getId());
                businessLicenseToken.append("/001.jpg");
                final StringBuilder identityToken = new StringBuilder();
                identityToken.append("company");
                identityToken.append("/");
                identityToken.append("identity.");
                identityToken.append(company.getId());
                identityToken.append("/002.jpg");
                // As in the apply flow, both files must be non-null or neither is uploaded; the
                // single-file overloads below handle one file at a time.
                if (businessLicenseAttachment == null || identityAttachment == null) {
                    callback.onResponse(response);
                    callback.onFinish();
                } else {
                    PostFileBuilder businessLicenseBuilder = OkHttpUtils.postFile();
                    // The part name follows the company id, for example "businessLicense.42.jpg",
                    // while the target path ends in "001.jpg".
                    businessLicenseBuilder.addImage("image", "businessLicense." + company.getId() + ".jpg", businessLicenseAttachment);
                    businessLicenseBuilder.tag(tag)
                            .url(API.URL_IMAGE_UPDATE + businessLicenseToken.toString())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Throwable e) {
                                    MyLog.e("VerifyJSONObjectCallback", "error...", e);
                                    // A failed licence upload ends the chain before the identity
                                    // file is sent.
                                    callback.onError(e);
                                    callback.onFinish();
                                }

                                @Override
                                public void onResponse(String businessLicenseResponse) {
                                    // The identity upload is sent only after the licence upload
                                    // succeeds.
                                    PostFileBuilder identityBuilder = OkHttpUtils.postFile();
                                    identityBuilder.addImage("image", "identity." + company.getId() + ".jpg", identityAttachment);
                                    identityBuilder.tag(tag)
                                            .url(API.URL_IMAGE_UPDATE + identityToken.toString())
                                            .build()
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onError(Throwable e) {
                                                    MyLog.e("VerifyJSONObjectCallback", "error...", e);
                                                    callback.onError(e);
                                                    callback.onFinish();
                                                }

                                                @Override
                                                public void onResponse(String identityResponse) {
                                                    // Again the caller receives the company post reply,
                                                    // not either upload reply.
                                                    callback.onResponse(response);
                                                    callback.onFinish();
                                                }
                                            });
                                }
                            });
                }
            }

            @Override
            public void onError(Throwable e) {
                MyLog.e("VerifyJSONObjectCallback", "error...", e);
                callback.onError(e);
                callback.onFinish();
            }
        });
    }

    /**
     * Overload for edits with no images: one post, then the reply goes straight to the caller with
     * onFinish.
     */
    public static void editApplicationAccess(String tag,
                                             Company company,
                                             final Callback callback) {
        OkHttpUtils.post().tag(tag)
                .addParams("company", company.encoding().toString())
                .url(API.URL_APPLY_APPLICATION_ACCESS)
                .build().execute(new VerifyJSONObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onResponse(response);
                callback.onFinish();
            }

            @Override
            public void onError(Throwable e) {
                MyLog.e("VerifyJSONObjectCallback", "error...", e);
                callback.onError(e);
                callback.onFinish();
            }
        });
    }

    /**
     * This overload replaces only the identity image, at "company/identity.<id>/002.jpg". That is
     * the same path the two-file edit uses for it. Without a file only the company data changes.
     */
    public static void editApplicationAccess(String tag,
                                             Company company,
                                             final File identityAttachment,
                                             final Callback callback) {
        OkHttpUtils.post().tag(tag)
                .addParams("company", company.encoding().toString())
                .url(API.URL_APPLY_APPLICATION_ACCESS)
                .build().execute(new VerifyJSONObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                final StringBuilder token = new StringBuilder();
                token.append("company");
                token.append("/");
                token.append("identity.");
                token.append(company.getId());
                token.append("/002.jpg");
                if (identityAttachment != null) {
                    // A single upload follows the company post. The part is named from the company
                    // id, for example "identity.42.jpg".
                    PostFileBuilder builder = OkHttpUtils.postFile();
                    builder.addImage("image", "identity." + company.getId() + ".jpg", identityAttachment);
                    builder.tag(tag)
                            .url(API.URL_IMAGE_UPDATE + token.toString())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Throwable e) {
                                    MyLog.e("VerifyJSONObjectCallback", "error...", e);
                                    callback.onError(e);
                                    callback.onFinish();
                                }

                                @Override
                                public void onResponse(String identityResponse) {
                                    // The caller receives the company post reply once the upload
                                    // has replied.
                                    callback.onResponse(response);
                                    callback.onFinish();
                                }
                            });
                } else {
                    callback.onResponse(response);
                    callback.onFinish();
                }
            }

            @Override
            public void onError(Throwable e) {
                MyLog.e("VerifyJSONObjectCallback", "error...", e);
                callback.onError(e);
                callback.onFinish();
            }
        });
    }

    /**
     * This overload replaces only the business licence image, at
     * "company/businessLicense.<id>/001.jpg". That is the same path the two-file edit uses for it.
     * Without a file only the company data changes.
     */
    public static void editApplicationAccesss(String tag,
                                              Company company,
                                              final File businessLicenseAttachment,
                                              final Callback callback) {
        // A call to editApplicationAccess with one File always reaches the identity version above,
        // so a licence-only edit must call editApplicationAccesss.
        OkHttpUtils.post().tag(tag)
                .addParams("company", company.encoding().toString())
                .url(API.URL_APPLY_APPLICATION_ACCESS)
                .build().execute(new VerifyJSONObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                final StringBuilder token = new StringBuilder();
                token.append("company");
                token.append("/");
                token.append("businessLicense.");
                token.append(company.getId());
                token.append("/001.jpg");
                if (businessLicenseAttachment != null) {
                    PostFileBuilder builder = OkHttpUtils.postFile();
                    // The licence part is named from the company id, for example
                    // "businessLicense.42.jpg", while the target path ends in "001.jpg".
                    builder.addImage("image", "businessLicense." + company.getId() + ".jpg", businessLicenseAttachment);
                    builder.tag(tag)
                            .url(API.URL_IMAGE_UPDATE + token.toString())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Throwable e) {
                                    MyLog.e("VerifyJSONObjectCallback", "error...", e);
                                    callback.onError(e);
                                    callback.onFinish();
                                }

                                @Override
                                public void onResponse(String businessLicenseResponse) {
                                    // As in the other edits, the caller gets the company post
                                    // reply, not the upload reply.
                                    callback.onResponse(response);
                                    callback.onFinish();
                                }
                            });
                } else {
                    callback.onResponse(response);
                    callback.onFinish();
                }
            }

            @Override
            public void onError(Throwable e) {
                MyLog.e("VerifyJSONObjectCallback", "error...", e);
                callback.onError(e);
                callback.onFinish();
            }
        });
    }

    /**
     * A parameterless GET whose URL constant carries the whole query.
     */
    public static void searchAlreadyPassApplicationAccess(String tag, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_SEARCH_ALREADY_PASS_APPLICATION_ACCESS)
                .build().execute(callback);
    }

    /**
     * 检查版本
     *
     * @param tag      标签
     * @param callback 回调
     */
    public static void checkVersion(String tag, Callback callback) {
        // checkVersion and getAppUrl send no parameters; the caller's Callback parses whatever
        // comes back.
        OkHttpUtils.get().tag(tag)
                .url(API.URL_CHECK_VERSION)
                .build().execute(callback);
    }

    /**
     * 获取App地址
     *
     * @param tag      标签
     * @param callback 回调
     */
    public static void getAppUrl(String tag, Callback callback) {
        OkHttpUtils.get().tag(tag)
                .url(API.URL_FORWARD_APP_URL)
                .build().execute(callback);
    }


    /**
     * Fetches a list of image names for a type and md5 pair, turns each name into a full URL with
     * ImageBuilder, and hands the array to the listener.
     */
    public static void loadImages(String tag, String type, String md5, final OnLoadImagesListener listener) {
        // Without a listener there is nothing to report to, so no request is made.
        if (listener == null) {
            return;
        }
        // ImageBuilder.getImageListUrl supplies the whole URL, and JSONArrayCallback delivers the
        // reply as a JSON array.
        OkHttpUtils
                .get()
                .url(ImageBuilder.getImageListUrl(type, md5))
                .tag(tag)
                .build()
                .execute(new JSONArrayCallback() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // When JSONUtils.isEmptyArray reports the reply empty, images stays null,
                        // so the listener receives null rather than a zero-length array.
                        String[] images = null;
                        if (!JSONUtils.isEmptyArray(response)) {
                            int length = response.length();
                            images = new String[length];
                            for (int i = 0; i < length; i++) {
                                // Each entry is read as a string and expanded with the same type
                                // and md5, so a reply ["a","b"] gives getImageUrl(type, md5, "a")
                                // and getImageUrl(type, md5, "b"). The anonymous class reads type
                                // and md5, so they must stay effectively final.
                                images[i] = ImageBuilder.getImageUrl(type, md5, response.optString(i));
                            }
                        }
                        listener.onComplete(images);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Receives the URL array from loadImages, or null when the reply held no entries. It is called
     * only from the success path of that request.
     */
    public interface OnLoadImagesListener {
        void onComplete(String[] images);
    }

}
