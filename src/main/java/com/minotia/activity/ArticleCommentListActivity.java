/*
 * Shows the comments on one article as a list of top-level comments, each with its replies drawn
 * beneath it, and lets a logged-in user add, reply to and delete comments. The article arrives as
 * an intent extra; loadNetworkData fetches its whole comment list, addArticleComments splits the
 * decoded comments into parentComments and commentMap, and the adapter binds parentComments while
 * pulling each row's replies from commentMap. Adding, replying and deleting each go through a
 * server call; on success they clear the three collections and reload, so the screen always
 * reflects the latest full response. Login state and the stored permission string decide which
 * actions open a dialog and which are blocked.
 */
package com.minotia.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.recyclerview.CustomRecyclerView;
import com.lannoro.lib.recyclerview.DividerItemDecoration;
import com.lannoro.lib.recyclerview.adapter.CustomRecyclerAdapter;
import com.lannoro.lib.recyclerview.adapter.RecyclerViewHolder;
import com.minotia.R;
import com.minotia.activity.lib.ActivityOptions;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.application.CustomApplication;
import com.minotia.bean.Article;
import com.minotia.bean.ArticleComment;
import com.minotia.bean.CommentValue;
import com.minotia.bean.lib.BaseListModel;
import com.minotia.dialog.CustomCommentDialog;
import com.minotia.event.LoginEvent;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;
import com.minotia.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表, 每次访问重置权限
 * 非本人评论或未登录时隐藏删除评论
 */
public class ArticleCommentListActivity extends CustomActivity {

    /**
     * Tag value meaning "reply to the top-level comment itself" rather than to one of its replies;
     * the answer button carries it, the reply check loop skips it, and onCommentDialog turns it
     * into a target of 0.
     */
    private final static long ONE_COMMENT_CODE = -1;

    /**
     * Flat list of every comment decoded from the latest response, replies included;
     * replyToCommentListener searches it by id to read isCanReply.
     */
    private ArrayList<ArticleComment> mCommentList;
    private CustomRecyclerView mRecyclerView;

    /**
     * Comments whose getParentComment is null, in response order; this is the list handed to
     * mListModel and drawn as rows.
     */
    private ArrayList<ArticleComment> parentComments;
    /**
     * Replies grouped by the id of their parent comment, each list kept in response order; convert
     * reads it for each row.
     */
    private Map<Long,List<ArticleComment>> commentMap;

    /**
     * Paging model whose getData list backs mAdapter, so initData and addAll change what the
     * adapter shows.
     */
    private BaseListModel<ArticleComment> mListModel;
    private CustomRecyclerAdapter<ArticleComment> mAdapter;

    /**
     * Article read from the intent; resourceType and resourceId come from it and are stamped onto
     * each decoded comment.
     */
    private Article article;
    private String resourceType;
    private Long resourceId;
    /**
     * 1 when resourceType is "CEO", otherwise 2, set by setPermission; stays 0 if initData never
     * reaches setPermission.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turns on event-bus support in the base activity, which the LoginEvent subscriber below
        // relies on.
        super.onCreate(savedInstanceState, ActivityOptions.build().supportEventBus(true));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_article_comment_list, true);
        setToolbarTitle(getString(R.string.infomation_article_comment));
    }
    /**
     * 创建Toolbar菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.getMenuInflater().inflate(R.menu.common_add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * 监听Toolbar菜单点击
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_add){
            // Order of checks: not logged in leads to the login prompt; logged in with permission
            // "C" leads to the permission notice; otherwise the new-comment dialog opens.
            if (SharedPreferencesManager.isLogined(this)) {
                String permission = getPermission();
                switch (type) {
                    case 1:
                    case 2:
                        // Types 1 and 2 are handled the same way; the permission notice returns
                        // false without passing the item to super.
                        if (permission.equals("C")) {
                            showPermissionDialog();
                            return false;
                        } else {
                            showAddCommentDialog();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                showLoginDialog();
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void initViews() {
        mCommentList = new ArrayList<>();
        commentMap=new HashMap<>();
        parentComments = new ArrayList<>();
        initRecyclerView();
    }
    /**
     * 数据初始化
     */
    @Override
    protected void initData() {
        super.initData();
        // If the article extra is absent nothing is loaded and the list stays empty.
        article = (Article) getIntent().getExtras().getSerializable(
                "com.minotia.article");
        if (article != null) {
            resourceType = article.getType();
            // An article with no type or with resource id 0 gives nothing to query, so the screen
            // closes at once.
            if(TextUtils.isEmpty(resourceType)) {
                this.finish();
                return;
            }
            resourceId = article.getResourceId();
            if(resourceId == 0){
                this.finish();
                return;
            }
            setPermission();
            mRecyclerView.autoRefresh();
            loadData();
        }
    }
    /**
     * 回复评论点击监听
     */

    private View.OnClickListener replyToCommentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reply click handler shared by each row's answer button and each reply line;
            // tag_first holds the top-level comment id and tag_second the comment being answered
            // (or ONE_COMMENT_CODE).
            String permission = getPermission();
            long targetId = (Long) v.getTag(R.id.tag_second);
            for(ArticleComment articleComment : mCommentList) {
                long replyToCommentId = articleComment.getId();
                // Only a specific reply target is checked against isCanReply here; for the
                // top-level case the answer button is already hidden in convert when the parent
                // disallows replies.
                if(targetId != ONE_COMMENT_CODE && targetId == replyToCommentId) {
                    if (!articleComment.isCanReply()) {
                        showToast("用户已设置不可回复!");
                        return;
                    }
                    break;
                }
            }
            // The permission check comes before the login check, so a user holding "C" sees the
            // permission notice even when logged out.
            if (permission.equals("C")) {
                showPermissionDialog();
            } else if (!SharedPreferencesManager.isLogined(ArticleCommentListActivity.this)) {
                showLoginDialog();
            } else {
                // Tags are stored as boxed Long values and unboxed here.
                long parentCommentId = (Long) v.getTag(R.id.tag_first);
                long targetCommentId = (Long) v.getTag(R.id.tag_second);
                onCommentDialog(parentCommentId, targetCommentId);
            }
        }
    };
    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        mRecyclerView = (CustomRecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView
                .setRefreshListener(new CustomRecyclerView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshData();
                    }
                });
        mRecyclerView.setOnMoreListener(new CustomRecyclerView.OnMoreListener() {
            @Override
            public void onLoadMore() {
                pullLoadData();
            }
        });
        mListModel = new BaseListModel<>();
        // Binds one top-level comment per row and rebuilds its reply lines from commentMap on
        // every bind.
        mAdapter = new CustomRecyclerAdapter<ArticleComment>(this,R.layout.article_comment_list_item, mListModel.getData()) {
            @Override
            public void convert(RecyclerViewHolder holder, int position,
                                final ArticleComment parent) {
                mImageLoader.loadImage(parent.getUserDetail().getHeadPortrait(),holder.getImageView(R.id.headPortraitIv),R.drawable.mine_icon_def_nor,R.drawable.mine_icon_def_nor);
                holder.setText(R.id.nicknameTv, parent.getUserDetail().getNickname());
                holder.setText(R.id.commentTimeTv, parent.getCommentTime());
                holder.setText(R.id.contentTv, parent.getComment());
                ImageView deleteCommentBtn= holder.getImageView(R.id.deleteCommentBtn);
                // The delete button becomes visible for a logged-in user and is then forced hidden
                // when the comment's author id differs from the stored user id, so it stays only
                // on the user's own comments.
                if(SharedPreferencesManager.isLogined(ArticleCommentListActivity.this)){
                    deleteCommentBtn.setVisibility(View.VISIBLE);
                }
                if(parent.getUserDetail().getUserDetailId() != SharedPreferencesManager.getUserDetailId(ArticleCommentListActivity.this.mContext)){
                    deleteCommentBtn.setVisibility(View.GONE);
                }
                deleteCommentBtn.setTag(R.id.tag_first,parent.getId());
                deleteCommentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showConfirmDialog(ArticleCommentListActivity.this, "是否删除评论?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                deleteArticleComment(parent.getId());
                            }
                        });
                    }
                });

                ImageView answerBtn= holder.getImageView(R.id.answerBtn);
                // The answer button follows the same pattern: shown when logged in, then hidden if
                // the comment has replies turned off.
                if(SharedPreferencesManager.isLogined(ArticleCommentListActivity.this)){
                    answerBtn.setVisibility(View.VISIBLE);
                }
                if(!parent.isCanReply()) {
                    answerBtn.setVisibility(View.GONE);
                }
                answerBtn.setTag(R.id.tag_first,parent.getId());
                // Marks this button as answering the top-level comment, so onCommentDialog sends
                // target 0.
                answerBtn.setTag(R.id.tag_second,ONE_COMMENT_CODE);
                answerBtn.setOnClickListener(replyToCommentListener);
                LinearLayout childCommentLayout = holder.getView(R.id.childCommentLayout);
                // 复用的条目需先清除旧的回复视图
                childCommentLayout.removeAllViews();
                // Only reply lists keyed by a displayed top-level comment's id are drawn; replies
                // filed under any other parent id are kept but never shown.
                List<ArticleComment> child=commentMap.get(parent.getId());
                if(child != null && !child.isEmpty()) {
                    for(final ArticleComment articleComment: child) {
                        View view = LayoutInflater.from(ArticleCommentListActivity.this).inflate(R.layout.item_comment_reply, null);
                        TextView commentReplyWriterTv = (TextView) view.findViewById(R.id.commentReplyWriterTv);
                        // Text reads "author 回复 target: comment"; with no target user the parent's
                        // author is used, e.g. a reply by X under a comment by Y with no target
                        // becomes "X 回复 Y: text".
                        if(articleComment.getTargetUserDetail() != null) {
                            String comment = articleComment.getUserDetail().getNickname() + " 回复 " + articleComment.getTargetUserDetail().getNickname() + ": " + articleComment.getComment();
                            commentReplyWriterTv.setText(comment);
                        } else {
                            String comment = articleComment.getUserDetail().getNickname() + " 回复 " + parent.getUserDetail().getNickname() + ": " + articleComment.getComment();
                            commentReplyWriterTv.setText(comment);
                        }
                        childCommentLayout.addView(view);
                        // Tapping a reply line answers that reply: the parent id and the reply's
                        // own id travel to replyToCommentListener through these tags.
                        view.setTag(R.id.tag_first, parent.getId());
                        view.setTag(R.id.tag_second, articleComment.getId());
                        view.setOnClickListener(replyToCommentListener);
                        view.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if(!SharedPreferencesManager.isLogined(ArticleCommentListActivity.this.mContext)) {
                                    showLoginDialog();
                                } else {
                                    // Long press offers deletion only when the reply's author is
                                    // the stored user; for anyone else it does nothing but still
                                    // consumes the press.
                                    if(articleComment.getUserDetail().getUserDetailId() == SharedPreferencesManager.getUserDetailId(ArticleCommentListActivity.this.mContext)) {
                                        DialogUtils.showConfirmDialog(ArticleCommentListActivity.this, "是否删除评论?", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                deleteArticleComment(articleComment.getId());
                                            }
                                        });
                                    }
                                }
                                // Returning true consumes the long press so the click listener
                                // does not also fire.
                                return true;
                            }
                        });
                    }
                }
            }

        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        mRecyclerView.setAdapter(mAdapter);
    }
    /**
     * 重新加载
     */
    @Override
    protected void onReload() {
        // Reloads through loadData, the same path the first load uses.
        loadData();
    }
    /**
     * 加载数据
     */
    private void loadData() {
        // loadData, refreshData and pullLoadData differ only in the page and flag they pass; each
        // fetch replaces the whole list through updateListData(..., false).
        loadNetworkData(mListModel.getCurrentPage(), false);
    }
    /**
     * 刷新数据
     */
    private void refreshData() {
        loadNetworkData(mListModel.getFirstPage(), false);
    }
    /**
     * 加载更多
     */
    private void pullLoadData() {
        loadNetworkData(mListModel.getNextPage(), true);
    }
    /**
     * 发送请求
     */
    private void loadNetworkData(int page, final boolean isPullToRefresh) {
        // The query is keyed by the article's resource id and the article author's user detail id;
        // LOG_TAG tags the request so onDestroy can cancel it.
        CustomHttpClient.searchArticleComment(LOG_TAG, this.resourceId, this.article.getUserDetail().getUserDetailId(),
                new JSONObjectCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        MyLog.e(LOG_TAG, "search article comment error....", throwable);
                    }

                    @Override
                    public void onResponse(final JSONObject response) {
                        MyLog.e(LOG_TAG, "article comment response " + response.toString());

                        // When the response is unsuccessful, the current lists stay as they are.
                        // onFinish still ends the refresh state. The lists change on the UI
                        // thread, in the same turn as the notify.
                        if (response.optBoolean("success", false)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONArray body = response
                                                .optJSONArray("body");
                                        // 接口返回全部评论, 先清空旧数据避免重复
                                        // A missing or empty body leaves no comments.
                                        mCommentList.clear();
                                        // All three collections are emptied before decoding,
                                        // because the response carries the full comment set and
                                        // appending would duplicate rows.
                                        parentComments.clear();
                                        commentMap.clear();
                                        if (!JSONUtils.isEmptyArray(body)) {
                                            for (int i = 0; i < body.length(); i++) {
                                                JSONObject object = body.optJSONObject(i);
                                                if (object != null) {
                                                    JSONObject articleCommentObject = object.optJSONObject("articleComment");
                                                    if(articleCommentObject != null) {
                                                        // Each comment is built with this screen's resource
                                                        // type and id and then filled from the
                                                        // "articleComment" object; entries lacking that
                                                        // object are skipped.
                                                        ArticleComment articleComment = new ArticleComment(resourceType, resourceId);
                                                        articleComment.decoding(articleCommentObject);
                                                        mCommentList.add(articleComment);
                                                    }
                                                }
                                            }
                                        }
                                        // Grouping runs after the whole body is decoded so that
                                        // replies are filed regardless of where their parent
                                        // appears in the array.
                                        addArticleComments(mCommentList);
                                        // The total counts top-level comments only; for example a
                                        // body with 3 top-level comments and 5 replies gives total
                                        // 3.
                                        int total = parentComments.size();
                                        updateListData(total, parentComments, false);
                                    } catch (JSONException e) {
                                        // A decoding failure is only printed; updateListData is
                                        // then not called for this response.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFinish() {
                        onRefreshComplete();
                    }
                });
    }
    /**
     * 更新数据
     */
    private void updateListData(int total, ArrayList<ArticleComment> list, boolean isPullToRefresh) {
        // True appends after the adapter's current valid items and notifies just the inserted
        // range; false replaces the model's data and total and redraws everything. Calls in this
        // activity pass false.
        if (isPullToRefresh) {
            final int start = mAdapter.getValidStart();
            mListModel.addAll(list);
            onDataChanged(start, list.size());
        } else {
            mListModel.initData(total, list);
            onDataChanged();
        }
        MyLog.i(LOG_TAG, "updateListData");
    }
    /**
     * 通知数据源更新
     */
    private void onDataChanged(final int positionStart, final int itemCount) {
        // runOnUiThread runs the notify immediately when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        });
    }
    /**
     * 通知数据源更新
     */
    private void onDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * 刷新完成后状态处理
     */
    private void onRefreshComplete() {
        MyLog.i(LOG_TAG, "onRefreshComplete");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no data, only pull-down refresh is enabled. Once a full page exists, both
                // directions are, as in the other lists.
                if(mListModel.isEmpty()) { //数据为空
                    mRecyclerView.setMode(CustomRecyclerView.Mode.PULL_FROM_START);
                } else if(mListModel.isExistData()){ //数据存在
                    mRecyclerView.setMode(CustomRecyclerView.Mode.BOTH);
                }
                mRecyclerView.onRefreshComplete();
            }
        });
    }

    private void deleteArticleComment(long commentId) {
        // The progress dialog is hidden in onFinish, so it closes after success, failure or error
        // alike.
        showProgressDialog();
        CustomHttpClient.deleteArticleComment(LOG_TAG,commentId,new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "delete article comment error....", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "delete article comment response " + response.toString());
                // Only a successful response reloads; the reload fetches the full list again so
                // the deleted comment drops out of the next response.
                if (response.optBoolean("success", false)) {
                    showToast("删除评论成功!");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The collections are emptied on the UI thread, where the adapter also
                            // reads them.
                            mCommentList.clear();
                            parentComments.clear();
                            commentMap.clear();
                            loadData();
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                hideProgressDialog();
            }
        });
    }

    private void uploadArticleComment(CommentValue comment) {

        showProgressDialog();
        // Posts the comment built by uploadSingleComment or uploadComment; a successful response
        // shows a toast and reloads the full list so the new comment appears in place.
        CustomHttpClient.addArticleComment(LOG_TAG, comment, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "add article comment error", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, response.toString());
                if (response.optBoolean("success", false)) {
                    showToast("发表评论成功!");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCommentList.clear();
                            parentComments.clear();
                            commentMap.clear();
                            loadData();
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                hideProgressDialog();
            }
        });
    }

    /**
     * Splits comments by parent: for example A with no parent, then B and C with parent A, gives
     * parentComments [A] and commentMap {A's id: [B, C]}. A reply's list is created the first time
     * its parent id is seen.
     */
    private void addArticleComments(ArrayList<ArticleComment> comments) {
        for(ArticleComment articleComment : comments) {
            // getParentComment is cast to ArticleComment; only its id is used for grouping.
            ArticleComment parentComment = (ArticleComment) articleComment.getParentComment();
            if (parentComment == null) {
                parentComments.add(articleComment);
            } else {
                List<ArticleComment> list = commentMap.get(parentComment.getId());
                if (list == null) {
                    list = new ArrayList<>();
                    commentMap.put(parentComment.getId(), list);
                }
                list.add(articleComment);
            }
        }
    }

    /**
     * Opens the comment dialog for a reply; empty or whitespace-only input only shows a toast,
     * otherwise the trimmed text is uploaded under parentCommentId.
     */
    public void onCommentDialog(final long parentCommentId, final long targetCommentId) {

        final CustomCommentDialog dialog = new CustomCommentDialog(this);
        dialog.setOnOperationListener(new CustomCommentDialog.OnOperationListener() {
            @Override
            public void sendComment(View v, EditText commentEditText) {
                // Both branches validate the same way; they differ only in the target passed on,
                // where ONE_COMMENT_CODE becomes 0L. For example an answer-button tap gives
                // (parentId, -1) and uploads (text, parentId, 0).
                if (targetCommentId != ONE_COMMENT_CODE) {
                    if (TextUtils.isEmpty(commentEditText.getText().toString().trim())) {
                        showToast("内容不能为空!");
                    } else {
                        uploadComment(commentEditText.getText().toString().trim(), parentCommentId, targetCommentId);
                    }
                } else {
                    if (TextUtils.isEmpty(commentEditText.getText().toString().trim())) {
                        showToast("内容不能为空!");
                    } else {
                        uploadComment(commentEditText.getText().toString().trim(), parentCommentId, 0L);
                    }
                }
            }
        });
    }

    /**
     * A new top-level comment: parent and target are both 0, and no login check is made here
     * because the menu path checks login first.
     */
    private void uploadSingleComment(String content) {
        CommentValue comment = new CommentValue();
        comment.setArticleId(resourceId);
        comment.setUserDetailId(SharedPreferencesManager.getUserDetailId(this));
        comment.setContent(content);
        comment.setParentCommentId(0L);
        comment.setTargetUserDetailId(0L);
        uploadArticleComment(comment);
    }

    /**
     * Does nothing when CustomApplication reports no login, even if the earlier
     * SharedPreferencesManager check passed. The third argument is stored with
     * setTargetUserDetailId.
     */
    private void uploadComment(String content, long parentCommentId, long targetCommentId) {
        if(CustomApplication.isLogined()) {
            CommentValue comment = new CommentValue();
            comment.setArticleId(resourceId);
            comment.setUserDetailId(SharedPreferencesManager.getUserDetailId(this));
            comment.setContent(content);
            comment.setParentCommentId(parentCommentId);
            comment.setTargetUserDetailId(targetCommentId);
            uploadArticleComment(comment);
        }
    }


    /**
     * Dialog for a new top-level comment from the toolbar; input is trimmed, and empty input only
     * shows a toast.
     */
    private void showAddCommentDialog() {
        final CustomCommentDialog dialog = new CustomCommentDialog(this);
        dialog.setOnOperationListener(new CustomCommentDialog.OnOperationListener() {
            @Override
            public void sendComment(View v, EditText commentEditText) {
                String content = commentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("内容不能为空!");
                } else {
                    uploadSingleComment(content);
                }
            }
        });
    }

    /**
     * Permission string kept in SharedPreferencesManager; "C" blocks adding and replying.
     */
    private String getPermission() {
        return SharedPreferencesManager.getPermission(this);
    }

    private void setPermission() {
        // Case-sensitive match: only the exact string "CEO" gives type 1; any other type gives 2.
        if (resourceType.equals("CEO")) {
            type = 1;
        } else {
            type = 2;
        }
    }

    @Subscribe
    public void onEventMainThread(LoginEvent loginEvent) {
        if (loginEvent != null) {
            // Only a successful login reloads; an event with loginStatus false changes nothing.
            if (loginEvent.loginStatus) {
                // Reloads the comments, so every row's buttons follow the new login.
                loadData();
            }
        }
    }

    private void showLoginDialog() {
        DialogUtils.showConfirmDialog(ArticleCommentListActivity.this,
                "当前处于访客模式或未登录，请先登录!",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming the prompt starts the login screen; a successful login there
                        // comes back as a LoginEvent.
                        IntentBuilder.startLoginActivity(ArticleCommentListActivity.this);
                    }
                });
    }

    private void showPermissionDialog() {
        // The permission notice only closes itself; it offers no further action.
        DialogUtils.showConfirmDialog(ArticleCommentListActivity.this, "当前处于非企业用户，可参考用户须知获取权限!",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests tagged with LOG_TAG, the tag every request in this activity is
        // sent with, before the activity is torn down.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }


}
