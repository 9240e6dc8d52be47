/*
 * Shows the current user's own notes, which are either plain posts with an optional image grid or
 * shared articles, in a paged pull-to-refresh list where each note can be liked, commented on,
 * replied to and deleted. Pages arrive through loadNetworkData, are decoded into mListModel, whose
 * data list backs mAdapter, and the adapter's convert binds each row and hands the like, comment
 * and delete controls to their own loaders. Every action sends a CustomHttpClient request tagged
 * with LOG_TAG, and on a successful response changes the model or the row's views inside
 * runOnUiThread. initData relies on mRecyclerView and mListModel, which initRecyclerView creates
 * from initViews, so views must be set up before data is loaded.
 */
package com.minotia.activity;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoro.lib.adapter.CustomAdapter;
import com.lannoro.lib.adapter.ViewHolder;
import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.recyclerview.CustomRecyclerView;
import com.lannoro.lib.recyclerview.DividerItemDecoration;
import com.lannoro.lib.recyclerview.adapter.CustomRecyclerAdapter;
import com.lannoro.lib.recyclerview.adapter.RecyclerViewHolder;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.ArticleDetailValue;
import com.minotia.bean.CommentValue;
import com.minotia.bean.NotesAndCommentsValue;
import com.minotia.bean.NotesComment;
import com.minotia.bean.ResultValue;
import com.minotia.bean.lib.BaseListModel;
import com.minotia.dialog.CustomCheckedDialog;
import com.minotia.dialog.CustomCommentDialog;
import com.minotia.event.CancelArticleForwardEvent;
import com.minotia.event.NumberEvent;
import com.minotia.imageloader.CustomImageLoadingListener;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;
import com.minotia.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The options menu opens a two-button chooser; everything else on the screen is the note list and
 * its per-row actions.
 */
public class TalkArticleActivity extends CustomActivity {

    /**
     * Owns the refresh and load-more gestures; its mode is switched in onRefreshComplete depending
     * on whether any data exists.
     */
    private CustomRecyclerView mRecyclerView;
    /**
     * Built over mListModel.getData(), so changes to that list appear only after one of the notify
     * calls made here.
     */
    private CustomRecyclerAdapter<NotesAndCommentsValue> mAdapter;
    /**
     * Holds the loaded notes and the paging position used by loadData, refreshData and
     * pullLoadData.
     */
    private BaseListModel<NotesAndCommentsValue> mListModel;

    /**
     * View types returned by getItemViewType: ARTICLE rows use friends_talk_article_item, TALK
     * rows use friends_talk_textimage_item.
     */
    private static final int ARTICLE = 1;
    private static final int TALK = 2;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_talk_article, true);
        // The toolbar title comes from a string resource, not from the data shown.
        setToolbarTitle(getString(R.string.personal_favorite_article));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the action_select item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.commen_select_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_select) {
            // Only action_select is handled here; every item still falls through to the
            // superclass.
            showCheckDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initRecyclerView();
    }

    @Override
    protected void initData() {
        super.initData();
        // Posts a NumberEvent before the first load; its handling lies outside this class.
        postEvent(new NumberEvent(true));
        // Starts the list's refresh indicator, and loadData then requests the current page.
        mRecyclerView.autoRefresh();
        loadData();
    }

    private void initRecyclerView() {
        mRecyclerView = (CustomRecyclerView) findViewById(R.id.recyclerView);
        // A pull from the top reloads from the first page and replaces the list.
        mRecyclerView.setRefreshListener(new CustomRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // Reaching the end asks for the next page, which is appended rather than replacing the
        // list.
        mRecyclerView.setOnMoreListener(new CustomRecyclerView.OnMoreListener() {
            @Override
            public void onLoadMore() {
                pullLoadData();
            }
        });
        mListModel = new BaseListModel<>();

        // Shared by every bind of every row: each image-less TALK note's id is appended here on
        // each bind.
        final List<Long> noPicNoteIds = new ArrayList<>();
        mAdapter = new CustomRecyclerAdapter<NotesAndCommentsValue>(this, R.layout.friends_talk_article_item, mListModel.getData()) {

            @Override
            public int getItemViewType(int position) {
                NotesAndCommentsValue value = getItem(position);
                // A note with an empty article id is a plain post (TALK); a note with an article
                // id, or a null item, is bound as ARTICLE.
                return value != null && TextUtils.isEmpty(value.getNotes().getArticleId()) ? TALK : ARTICLE;
            }

            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Only TALK needs its own layout; ARTICLE uses the default layout passed to the
                // adapter's constructor.
                if (viewType == TALK) {
                    return new RecyclerViewHolder(LayoutInflater.from(TalkArticleActivity.this.mContext).inflate(R.layout.friends_talk_textimage_item, parent, false));
                }
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void convert(RecyclerViewHolder holder, int position, final NotesAndCommentsValue item) {
                // The view type was fixed when the holder was created, so it selects which ids the
                // holder's layout contains.
                int viewType = holder.getItemViewType();
                // Avatar, nickname and publish time exist in both layouts and are bound before the
                // per-type part.
                mImageLoader.loadImage(item.getNotes().getUserDetail().getHeadPortrait(), holder.getImageView(R.id.headPortraitIv), R.drawable.mine_icon_def_nor, R.drawable.mine_icon_def_nor);
                holder.setText(R.id.nicknameTv, item.getNotes().getUserDetail().getNickname());
                holder.setText(R.id.publishTimeTv, item.getNotes().getPublishTime());

                if (viewType == TALK) {// 说说类型
                    String regMatchTag = "<[^>]*>";
                    // Removes anything shaped like an HTML tag, so "<p>Hi<br/>there</p>" is shown
                    // as "Hithere".
                    String content = item.getNotes().getContent().replaceAll(regMatchTag, "");
                    holder.setText(R.id.contentTv, content);

                    GridView gridView = holder.getView(R.id.gridView);

                    // A recycled grid keeps its old visibility and listener, so both branches set
                    // visibility.
                    if (!item.getImageUrls().isEmpty()) {// 有图显示图片
                        gridView.setVisibility(View.VISIBLE);
                        // 点击图片事件,ImagePagerActivity
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // The URLs are copied into an array for the pager, and the grid's
                                // tapped position picks the starting image.
                                int length = item.getImageUrls().size();
                                String[] imageUrls = new String[length];// 图片地址数组
                                for (int i = 0; i < length; i++) {
                                    imageUrls[i] = item.getImageUrls()
                                            .get(i);
                                }
                                IntentBuilder.startImagePagerActivity(TalkArticleActivity.this.mContext,
                                        imageUrls, position); // 启动ImagePagerActivity
                            }
                        });

                        // Each addImage call installs a new adapter over the growing list, so
                        // after the loop the grid shows all of the note's images.
                        ArrayList<ImageItem> imageList = new ArrayList<>();
                        for (int i = 0; i < item.getImageUrls().size(); i++) {
                            addImage(new ImageItem(item.getImageUrls().get(i)), imageList, gridView);
                        }
                    } else {// 无图gridview隐藏

                        // The note id is stored on the grid under tag_no_pic and read back a few
                        // lines below.
                        gridView.setTag(R.id.tag_no_pic, item.getNotes().getId());

                        noPicNoteIds.add(item.getNotes().getId());
                        if (noPicNoteIds.size() > 0) {
                            // The id was added to noPicNoteIds just above, so contains finds it
                            // and the grid is hidden.
                            long noPic = (Long) gridView.getTag(R.id.tag_no_pic);
                            if (noPicNoteIds.contains(noPic)) {
                                gridView.setVisibility(View.GONE);
                            }
                        }
                    }

                } else if (viewType == ARTICLE) {// 非说说类型
                    // Recycled ARTICLE rows are bound only when the note really has an article id.
                    if (!TextUtils.isEmpty(item.getNotes().getArticleId())) {
                        View articleLayout = holder.getView(R.id.articleLayout);
                        holder.setText(R.id.titleTv, item.getNotes().getTitle());

                        // Only the first img src found in the article HTML is shown as its
                        // thumbnail; with no img tag the image view is not set in this bind.
                        final String[] imageUrls = getImageUrl(item.getNotes().getContent());
                        if (imageUrls != null) {// 获取文章的第一张图片
                            mImageLoader.loadImage(imageUrls[0], holder.getImageView(R.id.image), R.mipmap.ic_launcher,
                                    R.mipmap.ic_launcher);
                        }

                        articleLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The stored article id is a string and is parsed to a Long before
                                // the article is fetched.
                                getArticle(Long.valueOf(item.getNotes().getArticleId()));// 跳到文章详情的界面
                            }
                        });

                    }
                }

                // The three loaders run for both view types, so both layouts need deleteBtn, the
                // like views and the comment views.
                loadDeleteView(holder, position, item);// 删除说说

                loadLikeView(holder, item);// 点赞

                loadCommentView(holder, item);//评论

            }

        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 删除说说
     *
     * @param holder
     * @param position
     * @param item
     */
    private void loadDeleteView(RecyclerViewHolder holder, final int position, final NotesAndCommentsValue item) {
        final TextView deleteBtn = holder.getView(R.id.deleteBtn);

        // Ownership is decided by comparing nicknames, not user ids. Rows are recycled, so both
        // cases set the visibility.
        boolean own = item.getNotes().getUserDetail().getNickname().equals(SharedPreferencesManager.getNickname(this));
        deleteBtn.setVisibility(own ? View.VISIBLE : View.GONE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion happens only after the user confirms in the dialog, which is dismissed
                // before the request is sent.
                DialogUtils.showConfirmDialog(TalkArticleActivity.this, "是否删除说说?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteTalk(item, position);
                    }
                });
            }
        });
    }

    private void deleteTalk(final NotesAndCommentsValue item, final int position) {
        // The progress dialog opened here is closed in onFinish, whatever the outcome.
        showProgressDialog();
        CustomHttpClient.deleteTalk(LOG_TAG, item.getNotes().getId(), new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "delete talk error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "delete talk response " + response.toString());
                System.out.println("delete talk response " + response.toString());
                // Removal needs both the top-level success flag and a body that decodes to a true
                // flag; otherwise the list is left unchanged.
                if (response.optBoolean("success", false)) {
                    ResultValue value = new ResultValue();
                    value.decoding(response.optJSONObject("body"));
                    if (value.isFlag()) {
                        showToast("删除成功!");
                        // A deleted note that shared an article posts the article id, so other
                        // listeners can drop their forward for it.
                        if(!TextUtils.isEmpty(item.getNotes().getArticleId())){
                            postEvent(new CancelArticleForwardEvent(item.getNotes().getArticleId()));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The row is looked up now: the position captured when it was bound
                                // goes stale once an earlier row is removed.
                                int index = mListModel.getData().indexOf(item);
                                mListModel.getData().remove(index);
                                mAdapter.notifyItemRemoved(index);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFinish() {
                hideProgressDialog();
            }
        });
    }

    /**
     * 点赞
     *
     * @param holder
     * @param item
     */
    private void loadLikeView(RecyclerViewHolder holder,final NotesAndCommentsValue item) {

        // likeLayout shows who liked the note, and likeAndCommentLine is shown only when at least
        // one like exists.
        final LinearLayout likeLayout = holder.getView(R.id.likeLayout);

        final View likeAndCommentLine = holder.getView(R.id.likeAndCommentLine);
        final ImageView addLikeIv = holder.getImageView(R.id.addLikeIv);
        final ImageView unLikeIv = holder.getImageView(R.id.unLikeIv);

        //更新点赞用户
        updateUserLikes(item.getLikes(), likeLayout, likeAndCommentLine);

        //是否已点赞
        if (item.isLike()) {
            addLikeIv.setVisibility(View.VISIBLE);
            unLikeIv.setVisibility(View.GONE);
        } else {
            addLikeIv.setVisibility(View.GONE);
            unLikeIv.setVisibility(View.VISIBLE);
        }


        // addLikeIv is the icon shown when the note is already liked, so tapping it removes the
        // like; unLikeIv does the opposite.
        addLikeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLike(item, addLikeIv,unLikeIv,likeLayout,likeAndCommentLine);
            }
        });

        unLikeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLike(item, addLikeIv,unLikeIv,likeLayout,likeAndCommentLine);
            }
        });

    }

    private void addLike(final NotesAndCommentsValue value, final ImageView addLikeIv, final ImageView unLikeIv, final LinearLayout likeLayout, final View likeAndCommentLine) {
        // The request carries the current user's id and the note id; nothing changes locally until
        // the server agrees.
        CustomHttpClient.addNotesLike(LOG_TAG,
                SharedPreferencesManager.getUserDetailId(this), value.getNotes().getId(), new JSONObjectCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        MyLog.e(LOG_TAG, "add notes like error...", throwable);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.e(LOG_TAG, "add notes like response " + response.toString());
                        System.out.println("add notes like response " + response.toString());
                        // Both success and a true body are needed; on any other response the icons
                        // and the like list stay as they were.
                        if (response.optBoolean("success", false) && response.optBoolean("body", false)) {
                            // The model is updated before the UI runnable so a later rebind of the
                            // row shows the new state.
                            value.setLike(true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addLikeIv.setVisibility(View.VISIBLE);
                                    unLikeIv.setVisibility(View.GONE);
                                    // The current user's nickname is appended to the end of the
                                    // note's likes list, which updateUserLikes then redraws.
                                    value.getLikes().add(
                                            SharedPreferencesManager.getNickname(mContext));
                                    updateUserLikes(value.getLikes(), likeLayout,
                                            likeAndCommentLine);
                                }
                            });
                        }
                    }
                });
    }

    private void removeLike(final NotesAndCommentsValue value, final ImageView addLikeIv, final ImageView unLikeIv, final LinearLayout likeLayout, final View likeAndCommentLine) {
        // Mirrors addLike: same ids, and local state changes only on a successful, true response.
        CustomHttpClient.removeNotesLike(LOG_TAG,
                SharedPreferencesManager.getUserDetailId(this),
                value.getNotes().getId(), new JSONObjectCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        MyLog.e(LOG_TAG, "remove like error...", throwable);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.e(LOG_TAG, "remove like response " + response.toString());
                        System.out.println("remove like response " + response.toString());
                        // A failed or false response leaves the note marked as liked.
                        if (response.optBoolean("success", false) && response.optBoolean("body", false)) {
                            value.setLike(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addLikeIv.setVisibility(View.GONE);
                                    unLikeIv.setVisibility(View.VISIBLE);
                                    // Drops the current user's name, wherever it stands.
                                    value.getLikes().remove(SharedPreferencesManager.getNickname(mContext));
                                    updateUserLikes(value.getLikes(), likeLayout, likeAndCommentLine);
                                }
                            });
                        }
                    }
                });
    }

    private void updateUserLikes(List<String> likes, LinearLayout likeLayout, View likeAndCommentLine) {
        // The layout is cleared first, so an empty likes list leaves it empty and a filled one
        // holds exactly one freshly inflated row.
        likeLayout.removeAllViews();
        View likeView = LayoutInflater.from(this).inflate(R.layout.item_talk_like,
                null);
        TextView likeUserTv = (TextView) likeView.findViewById(R.id.likeUserTv);
        // Null and empty lists are treated alike: the divider line is hidden and no like row is
        // added.
        if (likes != null && likes.size() > 0) {
            likeAndCommentLine.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < likes.size(); i++) {
                if (i == 0) {
                    // Names are joined with commas and no trailing comma: ["Ann","Bo","Cy"] gives
                    // "Ann,Bo,Cy", and ["Ann"] gives "Ann".
                    sb.append(likes.get(i)).append(likes.size() > 1 ? "," : "");
                    // The like icon is set once, on the first name, with bounds from its minimum
                    // size, as setCompoundDrawables needs bounds to draw it.
                    Drawable drawable = getResources().getDrawable(R.drawable.text_icon_like_nor);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    likeUserTv.setCompoundDrawables(drawable, null, null, null);
                } else {
                    if (i == likes.size() - 1) {
                        sb.append(likes.get(i));
                    } else {
                        sb.append(likes.get(i)).append(",");
                    }
                }
            }
            likeUserTv.setText(sb.toString());
            likeLayout.addView(likeView);
        } else {
            likeAndCommentLine.setVisibility(View.GONE);
        }
    }

    /**
     * 评论加载
     *
     * @param holder
     * @param item
     */
    private void loadCommentView(RecyclerViewHolder holder, final NotesAndCommentsValue item) {
        // The add button starts a new top-level comment on the note, not a reply.
        View addCommentBtn = holder.getView(R.id.addCommentBtn);
        final LinearLayout commentLayout = holder.getView(R.id.commentLayout);

        addCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddCommentDialog(item, commentLayout);
            }
        });

        List<NotesComment> comments = item.getComments();
        // Rows are recycled, so earlier comment views are removed before the note's comments are
        // rebuilt.
        commentLayout.removeAllViews();
        if (comments.size() > 0) {
            for (int i = 0; i < comments.size(); i++) {
                // A comment with no target user is top-level and reads "name: text"; one with a
                // target reads "name 回复 target: text".
                if (comments.get(i).getParentComment().getTargetUserDetail() == null) {
                    final View parentCommentView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_reply, null);
                    TextView parentCommentTv = (TextView) parentCommentView.findViewById(R.id.commentReplyWriterTv);
                    final NotesComment parentNotesComment = comments.get(i).getParentComment();
                    // An empty target nickname makes getCommentText use the top-level format.
                    parentCommentTv.setText(getCommentText(parentNotesComment.getUserDetail().getNickname(), "", parentNotesComment.getComment()));
                    commentLayout.addView(parentCommentView);

                    parentCommentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 点击他人评论，回复该评论
                            if (parentNotesComment.getUserDetail().getUserDetailId() != SharedPreferencesManager.getUserDetailId(mContext)) {
                                long targetUserDetailId = parentNotesComment.getUserDetail().getUserDetailId();
                                long notesId = item.getNotes().getId();
                                String targetNickname = parentNotesComment.getUserDetail().getNickname();
                                onCommentDialog(targetUserDetailId, notesId, targetNickname, commentLayout);
                            }
                        }
                    });

                    parentCommentView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // 删除自己评论
                            if (parentNotesComment.getUserDetail().getUserDetailId() == SharedPreferencesManager.getUserDetailId(mContext)) {
                                DialogUtils.showConfirmDialog(TalkArticleActivity.this, "是否删除评论?", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        deleteNotesComment(parentNotesComment.getId(), commentLayout, parentCommentView);
                                    }
                                });
                            }
                            return true;
                        }
                    });

                } else {
                    final View childCommentView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_reply, null);
                    TextView childCommentTv = (TextView) childCommentView.findViewById(R.id.commentReplyWriterTv);
                    // The shown text, reply target and delete id all come from the entry's
                    // getParentComment value.
                    final NotesComment childNotesComment = comments.get(i).getParentComment();

                    if (childNotesComment.getTargetUserDetail() != null) {
                        childCommentTv.setText(getCommentText(childNotesComment.getUserDetail().getNickname(), childNotesComment.getTargetUserDetail().getNickname(), childNotesComment.getComment()));
                    } else {
                        childCommentTv.setText(getCommentText(childNotesComment.getUserDetail().getNickname(), comments.get(0).getParentComment().getUserDetail().getNickname(), childNotesComment.getComment()));
                    }
                    // Comments are added in list order, so replies show where they fall in the
                    // note's comments list.
                    commentLayout.addView(childCommentView);

                    childCommentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 点击他人评论，回复该评论
                            if (childNotesComment.getUserDetail().getUserDetailId() != SharedPreferencesManager.getUserDetailId(mContext)) {
                                long targetUserDetailId = childNotesComment.getUserDetail().getUserDetailId();
                                long notesId = item.getNotes().getId();
                                String targetNickname = childNotesComment.getUserDetail().getNickname();
                                onCommentDialog(targetUserDetailId, notesId, targetNickname, commentLayout);
                            }
                        }
                    });

                    childCommentView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // 删除自己评论
                            if (childNotesComment.getUserDetail().getUserDetailId() == SharedPreferencesManager.getUserDetailId(mContext)) {
                                DialogUtils.showConfirmDialog(TalkArticleActivity.this, "是否删除评论?", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        deleteNotesComment(childNotesComment.getId(), commentLayout, childCommentView);
                                    }
                                });
                            }
                            return true;
                        }
                    });

                }
            }
        }
    }

    private void showAddCommentDialog(final NotesAndCommentsValue value, final LinearLayout commentLayout) {
        CustomCommentDialog dialog = new CustomCommentDialog(this);
        dialog.setOnOperationListener(new CustomCommentDialog.OnOperationListener() {
            @Override
            public void sendComment(View v, EditText commentEditText) {
                // Content is trimmed, so input made only of whitespace counts as empty and is
                // rejected with a toast.
                String content = commentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("内容不能为空!");
                } else {
                    // An empty target name marks the result as top-level when addComment builds
                    // its view.
                    uploadSingleComment(content, value.getNotes().getId(),
                            commentLayout, "");
                }
            }
        });
    }

    /**
     * 跳到发布评论弹框,
     */
    private void onCommentDialog(final long targetUserDetailId, final long notesId, final String targetNickname, final LinearLayout commentLayout) {
        CustomCommentDialog dialog = new CustomCommentDialog(this);
        // The hint names the person being replied to; the same name is later shown after 回复 in the
        // new comment.
        dialog.setHint("回复" + targetNickname + ".....");
        dialog.setOnOperationListener(new CustomCommentDialog.OnOperationListener() {
            @Override
            public void sendComment(View v, EditText commentEditText) {
                String content = commentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("内容不能为空!");
                } else {
                    uploadComment(content, targetUserDetailId, notesId, commentLayout, targetNickname);
                }
            }
        });
    }

    /**
     * 评论说说
     *
     * @param content
     * @param id
     * @param commentLayout
     * @param targetName
     */
    private void uploadSingleComment(String content, Long id, LinearLayout commentLayout, String targetName) {
        // A top-level comment sends 0 for both the parent comment and the target user, alongside
        // the note and the current user.
        CommentValue value = new CommentValue();
        value.setNotesId(id);
        value.setUserDetailId(SharedPreferencesManager.getUserDetailId(this));
        value.setContent(content);
        value.setParentCommentId(0L);
        value.setTargetUserDetailId(0L);
        uploadNotesComment(value, content, commentLayout, targetName);
    }

    /**
     * 回复评论
     *
     * @param content
     * @param targetUserDetailId
     * @param notesId
     * @param commentLayout
     * @param targetName
     */
    private void uploadComment(String content, long targetUserDetailId, long notesId, LinearLayout commentLayout, String targetName) {
        CommentValue value = new CommentValue();
        value.setNotesId(notesId);
        value.setUserDetailId(SharedPreferencesManager.getUserDetailId(this));
        value.setContent(content);
        // A reply sends the target user's id; the parent comment id is not set here.
        value.setTargetUserDetailId(targetUserDetailId);
        uploadNotesComment(value, content, commentLayout, targetName);
    }

    /**
     * Shared by top-level comments and replies; the progress dialog is closed in onFinish.
     */
    private void uploadNotesComment(CommentValue value, final String content, final LinearLayout commentLayout, final String targetName) {
        showProgressDialog();
        CustomHttpClient.addNotesComment(LOG_TAG, value, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "add notes comment error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "add notes comment response " + response.toString());
                if (response.optBoolean("success", false)) {
                    // The new comment's server id is read from body.id so the view added locally
                    // can be deleted later.
                    addComment(commentLayout, content, targetName, response.optJSONObject("body").optLong("id"));
                }
            }

            @Override
            public void onFinish() {
                hideProgressDialog();
            }
        });
    }

    private void addComment(final LinearLayout commentLayout, final String content, final String targetName,
            final long commentId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The target name picks the format: empty gives "me: text", otherwise "me 回复
                // target: text"; both get a long-press delete.
                if (TextUtils.isEmpty(targetName)) {
                    final View parentCommentView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_reply, null);
                    TextView parentCommentTv = (TextView) parentCommentView.findViewById(R.id.commentReplyWriterTv);
                    parentCommentTv.setText(getCommentText(SharedPreferencesManager.getNickname(mContext), "", content));
                    commentLayout.addView(parentCommentView);
                    // The server's id of the new comment lets a long press delete it there too.
                    parentCommentView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            DialogUtils.showConfirmDialog(TalkArticleActivity.this, "是否删除评论?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    deleteNotesComment(commentId, commentLayout, parentCommentView);
                                }
                            });
                            return true;
                        }
                    });
                } else {
                    // Like a top-level view added here, a reply view gets a long-press delete but
                    // no tap-to-reply listener.
                    final View childCommentView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_reply, null);
                    TextView childCommentTv = (TextView) childCommentView.findViewById(R.id.commentReplyWriterTv);
                    childCommentTv.setText(getCommentText(SharedPreferencesManager.getNickname(mContext), targetName, content));
                    commentLayout.addView(childCommentView);
                    childCommentView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            DialogUtils.showConfirmDialog(TalkArticleActivity.this, "是否删除评论?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    deleteNotesComment(commentId, commentLayout, childCommentView);
                                }
                            });
                            return true;
                        }
                    });
                }
            }
        });
    }

    /**
     * The view is removed only after the server reports success, so a failed request leaves the
     * comment on screen.
     */
    private void deleteNotesComment(long commentId, final LinearLayout commentLayout, final View commentView) {
        showProgressDialog();
        CustomHttpClient.deleteNotesComment(LOG_TAG, commentId, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "delete notes comment error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "delete notes comment response " + response.toString());
                if (response.optBoolean("success", false)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deleteComment(commentLayout, commentView);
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
     * Removes only the view; the note's comment list in the model is not touched.
     */
    private void deleteComment(final LinearLayout commentLayout, final View commentView) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commentLayout.removeView(commentView);
            }
        });

    }

    @Override
    protected void onReload() {
        // A reload asks for the model's current page again and replaces the list.
        loadData();
    }

    /**
     * 加载网络数据
     */
    private void loadData() {
        // Uses the current page and the replace path, so the first load and reloads reset the
        // list.
        loadNetworkData(mListModel.getCurrentPage(), false);
    }

    /**
     * 刷新网络数据
     */
    private void refreshData() {
        // Starts again from the first page, replacing whatever was loaded.
        loadNetworkData(mListModel.getFirstPage(), false);
    }

    private void pullLoadData() {
        // Requests the next page with isPullToRefresh set to true, which makes updateListData
        // append.
        loadNetworkData(mListModel.getNextPage(), true);
    }

    /**
     * The user's own notes, as FriendsDynamicActivity loads a friend's. An empty body leaves the
     * list as it was.
     */
    private void loadNetworkData(int page, final boolean isPullToRefresh) {
        CustomHttpClient.searchUserNotes(LOG_TAG, SharedPreferencesManager.getUserDetailId(this), page, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search user notes error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "search user notes response " + response.toString());
                JSONArray body = response.optJSONArray("body");
                // The list changes only when success is true and the body array has entries; an
                // error or empty page leaves it as it was.
                if (response.optBoolean("success", false) && !JSONUtils.isEmptyArray(body)) {
                    // The page's entry count is passed as the total when the list is replaced;
                    // when appending it is not used.
                    updateListData(body.length(), NotesAndCommentsValue.decoding(body), isPullToRefresh);
                }
            }

            @Override
            public void onFinish() {
                onRefreshComplete();
            }
        });
    }

    private void updateListData(final int total, final ArrayList<NotesAndCommentsValue> list, final boolean isPullToRefresh) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Appending records the adapter's valid start before adding, so the insert
                // notification starts where the new rows begin.
                if (isPullToRefresh) {
                    int start = mAdapter.getValidStart();
                    mListModel.addAll(list);
                    onDataChanged(start, list.size());
                } else {
                    // Replacing hands the model the total and the new list, then redraws the whole
                    // adapter.
                    mListModel.initData(total, list);
                    onDataChanged();
                }
            }
        });
        MyLog.i(LOG_TAG, "updateListData");
    }

    private void onDataChanged(final int positionStart, final int itemCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inserted-range notification keeps the rows above untouched, which full reloads
                // do not.
                mAdapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        });
    }

    private void onDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onRefreshComplete() {
        MyLog.i(LOG_TAG, "onRefreshComplete");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Load-more is enabled only when the model holds data; with none, only
                // pull-from-start refresh stays.
                if (mListModel.isExistData()) {
                    mRecyclerView.setMode(CustomRecyclerView.Mode.BOTH);
                } else {
                    mRecyclerView.setMode(CustomRecyclerView.Mode.PULL_FROM_START);
                }
                // Called from onFinish, so the refresh indicator is stopped after both errors and
                // successes.
                mRecyclerView.onRefreshComplete();
            }
        });
    }

    /**
     * 获取文章
     */
    private void getArticle(Long articleId) {

        // Fetches the full article by id and opens its detail screen only when the decoded article
        // is present.
        CustomHttpClient.searchArticleById(LOG_TAG, articleId, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search article by id error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "search article by id response " + response.toString());
                System.out.println("search article by id response " + response.toString());
                if (response.optBoolean("success", false)) {
                    // A decoding exception is printed and swallowed, so no detail screen opens.
                    try {
                        ArticleDetailValue value = new ArticleDetailValue();
                        value.decoding(response.optJSONObject("body"));
                        if (value.getArticle() != null)
                            IntentBuilder.startArticleDetailActivity(TalkArticleActivity.this, value.getArticle());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private SpannableStringBuilder getCommentText(String nickname, String targetNickname, String comment) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The nickname gets a colour span over its own characters; the separator and comment text
        // stay uncoloured.
        if (TextUtils.isEmpty(targetNickname)) {// 无回复对象
            builder.append(nickname)
                    .setSpan(new ForegroundColorSpan(getNicknameColor()), 0, nickname.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(": ");
            builder.append(comment);
        } else {
            builder.append(nickname)
                    .setSpan(new ForegroundColorSpan(getNicknameColor()), 0, nickname.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" 回复 ");
            // The target span starts at nickname length plus 4, the length of " 回复 ": for "Ann"
            // replying to "Bo" the text is "Ann 回复 Bo: …", and the span covers characters 7 to 9.
            builder.append(targetNickname)
                    .setSpan(new ForegroundColorSpan(getNicknameColor()),
                            nickname.length() + 4,
                            nickname.length() + 4 + targetNickname.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(": ");
            builder.append(comment);
        }
        return builder;
    }

    private int getNicknameColor() {
        // Both coloured spans in getCommentText use this one resource colour.
        return ContextCompat.getColor(mContext, R.color.nickname_color);
    }

    /**
     * Returns every src value found in img tags of the HTML, or null when none is found, so
     * callers must check for null.
     */
    private String[] getImageUrl(String content) {
        String joinedUrls = "";
        String img = "";
        String url = "";
        String[] images = null;
        Pattern p_image;
        Matcher m_image;
        // 图片
        String regEx_img = "(<img.*src\\s*=\\s*(.*?)[^>]*?>)";
        p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
        m_image = p_image.matcher(content);
        while (m_image.find()) {
            // 得到<img />数据
            img = m_image.group();
            // 匹配<img>中的src数据
            Matcher m = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)")
                    .matcher(img);
            // For `<img src="a.jpg" alt="x">` group 1 is a.jpg: the match stops at the closing
            // quote, a '>' or whitespace.
            while (m.find()) {
                url = m.group(1);
                // URLs are joined with commas as they are found and split back into an array at
                // the end.
                if ("".equals(joinedUrls)) {
                    joinedUrls = url;
                } else {
                    joinedUrls = joinedUrls + "," + url;
                }
            }
        }
        // An empty joined string means no src was found, so images stays null.
        if (!"".equals(joinedUrls)) {
            images = joinedUrls.split(",");
        }
        return images;
    }

    /**
     * Wraps one image URL for the note's image grid adapter.
     */
    private class ImageItem {
        public String imageUrl;

        public ImageItem(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    /**
     * 添加图片并刷新图片网格
     */
    private void addImage(ImageItem item, List<ImageItem> imageList, GridView gridView) {
        // A null item is ignored; otherwise it is appended at the end and the grid is rebuilt
        // around the whole list.
        if (item != null) {
            if (imageList.isEmpty()) {
                imageList.add(item);
            } else {
                imageList.add(imageList.size(), item);
            }
            updateGridView(imageList, gridView);
        }

    }

    private void updateGridView(List<ImageItem> imageList, GridView gridView) {
        // A new adapter is built on each call, over the same list object that addImage appends to.
        CustomAdapter<ImageItem> imageAdapter = new CustomAdapter<ImageItem>(
                mContext, R.layout.friends_talk_image_item, imageList) {
            @Override
            public void convert(ViewHolder holder, int position, ImageItem item) {
                // Empty URLs are skipped; others load with a listener given the row's progress
                // view.
                if (!TextUtils.isEmpty(item.imageUrl)) {
                    mImageLoader.loadImage(item.imageUrl,
                            holder.getImageView(R.id.image),
                            new CustomImageLoadingListener(holder.getView(R.id.image_progress))
                    );
                }
            }
        };
        gridView.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
    }


    /**
     * Opens a two-button chooser: the first goes to reminder settings, the second to the list of
     * all tags.
     */
    private void showCheckDialog() {
        CustomCheckedDialog dialog = new CustomCheckedDialog(this);
        dialog.setBtnText(getString(R.string.personal_my_reminder), getString(R.string.personal_my_tags));
        dialog.setOnCheckTabsListener(new CustomCheckedDialog.OnCheckedListener() {
            @Override
            public void check1() {
                IntentBuilder.startReminderSettingActivity(TalkArticleActivity.this);
            }

            @Override
            public void check2() {
                IntentBuilder.startAllTagsActivity(TalkArticleActivity.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Every request from this screen is tagged with LOG_TAG, so this cancels them all before
        // the activity is torn down.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }
}
