/*
 * Shows one friend's profile: a header with avatar, nickname, signature, counters and a follow
 * button, sitting above a paged list of that friend's articles. initViews reads the UserDetail
 * extra and builds the title bar, the header and the list, in that order. initData then calls
 * autoRefresh on the list and requests the friend detail, the friend list and the current article
 * page. Each network callback decodes JSON and posts its view changes through runOnUiThread.
 * isAttention and mListModel are shared between these callbacks and the click handlers. Every
 * request is tagged with LOG_TAG, so onDestroy can cancel them all at once.
 */
package com.minotia.activity;

import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.lib.imageloader.ImageLoader;
import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.recyclerview.CustomRecyclerView;
import com.lannoro.lib.recyclerview.DividerItemDecoration;
import com.lannoro.lib.recyclerview.adapter.CustomRecyclerAdapter;
import com.lannoro.lib.recyclerview.adapter.CustomWrapRecyclerAdapter;
import com.lannoro.lib.recyclerview.adapter.RecyclerViewHolder;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.Article;
import com.minotia.bean.FriendDetailValue;
import com.minotia.bean.FriendsArticleValue;
import com.minotia.bean.ResultValue;
import com.minotia.bean.UserDetail;
import com.minotia.bean.lib.BaseListModel;
import com.minotia.imageloader.CustomImageLoadingListener;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;
import com.minotia.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友详情
 */
public class FriendsDetailActivity extends CustomActivity {

    /**
     * The friend on screen, taken from the launching intent; its id is sent with the detail,
     * article and follow requests.
     */
    private UserDetail userDetail;

    //titlle
    private TextView titleTv;
    private ImageView backBtn;
    /**
     * Opens the friend-dynamic screen, but only once loadFriendsData has stored a non-empty friend
     * list.
     */
    private TextView toFriendsDynamicBtn;

    /**
     * Inflated on its own and handed to the adapter as a header view, so it scrolls together with
     * the article rows.
     */
    private View mRecyclerHeader;
    private CustomRecyclerView mRecyclerView;

    // header
    private ImageView headPortraitIv;
    private TextView nicknameTv;
    private TextView signatureTv;
    private TextView attentionBtn;
    private TextView collectionsNumberTv;
    private TextView likeNumberTv;
    private TextView attentionNumberTv;
    private TextView beAttentionNumberTv;
    private TextView articleNumberTv;

    /**
     * Binds rows straight from mListModel's data list, so model changes appear only after one of
     * the onDataChanged notify calls.
     */
    private CustomWrapRecyclerAdapter<Article> mAdapter;
    /**
     * Holds the loaded articles and the paging state; getCurrentPage, getFirstPage and getNextPage
     * choose which page each request asks for.
     */
    private BaseListModel<Article> mListModel;

    /**
     * Decides what a tap on the follow button does: false sends addAttention, true sends
     * cancelAttention. It is set from the detail response and from successful add or cancel
     * replies.
     */
    private boolean isAttention = false;

    /**
     * Stays null until the friends request returns at least one entry; here it only gates the
     * dynamic button.
     */
    private List<UserDetail> friendsUserDetails;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_friends_detail);
    }

    @Override
    protected void initViews() {
        mImageLoader = new ImageLoader(this, R.mipmap.ic_launcher);
        // The caller must put a UserDetail under "com.minotia.userDetail". The title, the header and
        // every request read it.
        userDetail = (UserDetail)getIntent().getExtras().getSerializable("com.minotia.userDetail");
        if (userDetail == null) {
            finish();
        }
        // initHeaderView must run before initRecyclerView, because initRecyclerView adds
        // mRecyclerHeader only when it is non-null.
        initTitle();
        initHeaderView();
        initRecyclerView();
    }

    @Override
    protected void initData() {
        mRecyclerView.autoRefresh();
        loadFriendDetail();
        // 获取所有好友信息
        loadFriendsData();
        // Asks for mListModel's current page; the refresh and load-more listeners choose the first
        // and next pages instead.
        loadData();
    }

    private void initTitle() {
        titleTv = (TextView)findViewById(R.id.titleTv);
        titleTv.setText(userDetail.getNickname());

        backBtn = (ImageView)findViewById(R.id.backBtn);
        toFriendsDynamicBtn = (TextView)findViewById(R.id.toFriendsDynamicBtn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toFriendsDynamicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(friendsUserDetails != null)IntentBuilder.startFriendsDynamicActivity(FriendsDetailActivity.this,userDetail.getUserDetailId());
            }
        });
    }

    private void initHeaderView() {
        // Inflated with no parent and left unattached; the adapter places it as the list header.
        mRecyclerHeader = LayoutInflater.from(this).inflate(R.layout.friends_detail_header, null, false);
        headPortraitIv  = (ImageView)mRecyclerHeader.findViewById(R.id.headPortraitIv);
        nicknameTv = (TextView)mRecyclerHeader.findViewById(R.id.nicknameTv);
        signatureTv = (TextView)mRecyclerHeader.findViewById(R.id.signatureTv);
        attentionBtn = (TextView)mRecyclerHeader.findViewById(R.id.attentionBtn);
        collectionsNumberTv = (TextView)mRecyclerHeader.findViewById(R.id.collectionsNumberTv);
        likeNumberTv = (TextView)mRecyclerHeader.findViewById(R.id.likeNumberTv);
        attentionNumberTv = (TextView)mRecyclerHeader.findViewById(R.id.attentionNumberTv);
        beAttentionNumberTv = (TextView)mRecyclerHeader.findViewById(R.id.beAttentionNumberTv);
        articleNumberTv = (TextView)mRecyclerHeader.findViewById(R.id.articleNumberTv);

        // The same default drawable is passed for both fallback slots, so a missing or failed
        // avatar shows one icon.
        mImageLoader.loadImage(userDetail.getHeadPortrait(), headPortraitIv, R.drawable.mine_icon_def_nor, R.drawable.mine_icon_def_nor);
        nicknameTv.setText(userDetail.getNickname());
        signatureTv.setText(userDetail.getPersonalizedSignature());

        // The button label does not change on tap; updateAttentionView runs only after the server
        // replies with a true flag.
        attentionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAttention) {
                    addAttention();
                } else {
                    cancelAttention();
                }
            }
        });
    }

    private void initRecyclerView() {
        mRecyclerView = (CustomRecyclerView) findViewById(R.id.recyclerView);
        // Pull-from-start reloads the first page and replaces the whole list.
        mRecyclerView.setRefreshListener(new CustomRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // 配置加载更多监听器
        mRecyclerView.setOnMoreListener(new CustomRecyclerView.OnMoreListener() {
            @Override
            public void onLoadMore() {
                pullLoadData();
            }
        });

        mListModel = new BaseListModel<>();

        // convert fills one article row; the header row is added separately through addHeaderView.
        mAdapter = new CustomWrapRecyclerAdapter<Article>(this, R.layout.infomation_list_item, mListModel.getData()) {
            @Override
            public void convert(RecyclerViewHolder holder, int position, Article item) {
                mImageLoader.loadImage(item.getUserDetail().getHeadPortrait(), holder.getImageView(R.id.headPortraitIv),
                        R.drawable.mine_icon_def_nor, R.drawable.mine_icon_def_nor);
                holder.setText(R.id.nicknameTv, item.getUserDetail().getNickname());
                holder.setText(R.id.publishTimeTv, item.getPublishTime());
                holder.setText(R.id.titleTv, item.getTitle());

                // Strips anything between angle brackets, so "<p>Hi <b>you</b></p>" becomes "Hi
                // you".
                String regMatchTag = "<[^>]*>";
                String content = item.getContent().replaceAll(regMatchTag, "");
                // A text of more than 60 characters is cut to its first 50: a 70-character text
                // shows 50 characters, while a 55-character text shows in full.
                if (content.length() > 60) {
                    holder.setText(R.id.contentTv, content.substring(0, 50));
                } else {
                    holder.setText(R.id.contentTv, content);
                }
                // The read, forward and collection counts get a trailing space before they are
                // formatted into their string resources; the comment count gets none.
                holder.setText(R.id.readNumberTv, getString(R.string.infomation_reading, item.getPracticalReadNumber() + " "));
                holder.setText(R.id.expectNumberTv, getString(R.string.infomation_forward, item.getForwardingNumber() + " "));
                holder.setText(R.id.collectionsTv, getString(R.string.infomation_collection, item.getCollections() + " "));
                holder.setText(R.id.commentTv, getString(R.string.infomation_comment, "" + item.getCommentNumber()));
                // The cover URL is built from "article" and the item's key; the listener is given
                // the row's progress view.
                mImageLoader.loadImage(ImageBuilder.getImageUrl("article", item.key), holder.getImageView(R.id.image),
                        new CustomImageLoadingListener(holder.getView(R.id.image_progress)));
            }
        };

        // 添加点击事件
        mAdapter.setOnItemClickListener(new CustomRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder, int position) {
                // A position with no article returns null and the tap is ignored.
                Article item = mAdapter.getItem(position);
                if (item != null) {
                    IntentBuilder.startArticleDetailActivity(FriendsDetailActivity.this, item);
                }
            }
        });

        // The same manager is given to both the adapter, when a header exists, and the recycler
        // view.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        if (mRecyclerHeader != null) {
            mAdapter.setLayoutManager(layoutManager);
            mAdapter.addHeaderView(mRecyclerHeader);
        }

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void loadFriendDetail() {
        // On success with a body, the decoded value drives the counters and the follow button.
        // Errors are only logged, and decode exceptions are printed, so the header keeps the
        // values set from the intent.
        CustomHttpClient.searchFriendDetail(LOG_TAG, this.userDetail.getUserDetailId(), new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG,  "search friend detail error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                System.out.println("search friend detail response " + response.toString());
                if (response.optBoolean("success", false)) {
                    try {
                        JSONObject body = response.optJSONObject("body");
                        if (body != null) {
                            FriendDetailValue value = new FriendDetailValue();
                            value.decoding(body);
                            updateFriendDetailView(value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取好友信息列表
     */
    private void loadFriendsData() {
        // Sends no friend id, only the tag; the reply's userDetails array fills
        // friendsUserDetails.
        CustomHttpClient.loadFriends(LOG_TAG, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search friends error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "search friends response " + response.toString());
                System.out.println("search friends response " + response.toString());
                if (response.optBoolean("success", false)) {
                    JSONObject jsonObject = response.optJSONObject("body");
                    if (jsonObject != null) {

                        JSONArray jsonArray = jsonObject.optJSONArray("userDetails");
                        // A missing or empty array leaves friendsUserDetails as it was, so the
                        // dynamic button stays inert.
                        if (!JSONUtils.isEmptyArray(jsonArray)) {
                            friendsUserDetails = UserDetail.decoding(jsonArray);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onReload() {
        // A reload retries whatever page mListModel currently points at.
        loadData();
    }

    private void loadData() {
        loadNetworkData(mListModel.getCurrentPage(), false);
    }

    private void refreshData() {
        // Replaces the list with the first page, since isPullToRefresh is false.
        loadNetworkData(mListModel.getFirstPage(), false);
    }

    private void pullLoadData() {
        // Appends the next page; true here means append rather than replace.
        loadNetworkData(mListModel.getNextPage(), true);
    }

    private void loadNetworkData(int page, final boolean isPullToRefresh) {
        // The result flows through updateListData, updateSearchResult and updateArticleNumber;
        // onFinish then settles the list's refresh state.
        CustomHttpClient.searchFriendsArticle(LOG_TAG, this.userDetail.getUserDetailId(), page, new JSONObjectCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        MyLog.e(LOG_TAG, "search friends article error...", throwable);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        MyLog.e(LOG_TAG, "search friends article response " + response.toString());
                        System.out.println("search friends article response " + response.toString());

                        if (response.optBoolean("success", false)) {
                            try {
                                FriendsArticleValue value = new FriendsArticleValue();
                                // A missing body passes null to decoding; a JSONException thrown
                                // there is caught below, and nothing on screen changes.
                                value.decoding(response.optJSONObject("body"));
                                ArrayList<Article> articles = value.getArticles();

                                // Null articles skip every update, including the count label.
                                if(articles != null){
                                    if (!articles.isEmpty()) {
                                        // total is the size of this page only; the count label
                                        // shows the server's article number.
                                        int total = articles.size();
                                        updateListData(total, articles, isPullToRefresh);
                                        updateSearchResult(false);
                                    } else if (!isPullToRefresh) {
                                        updateSearchResult(true);
                                    }
                                    // The count label shows the server's article number whenever
                                    // articles is non-null, even for an empty page.
                                    updateArticleNumber((int) value.getArticleNumber());
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Resets the list's mode and stops its refresh indicator after the request
                        // ends.
                        onRefreshComplete();
                    }
                });
    }

    /**
     * On append, positionStart is read before addAll, so only the new range is announced: with 10
     * items shown and 5 appended, 5 items are notified from that start. On replace, initData gets
     * the page size as total and the whole list is redrawn.
     */
    private void updateListData(final int total, final ArrayList<Article> articles, final boolean isPullToRefresh) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPullToRefresh) {
                    int positionStart = mAdapter.getValidStart();
                    mListModel.addAll(articles);
                    // onDataChanged posts another runnable, so the notify runs on a later pass of
                    // the UI thread, after addAll.
                    onDataChanged(positionStart, articles.size());
                } else {
                    mListModel.initData(total, articles);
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
                // BOTH turns on load-more only when the model holds data; an empty list can only
                // be pulled from the start.
                if (mListModel.isExistData()) {
                    mRecyclerView.setMode(CustomRecyclerView.Mode.BOTH);
                } else {
                    mRecyclerView.setMode(CustomRecyclerView.Mode.PULL_FROM_START);
                }
                mRecyclerView.onRefreshComplete();
            }
        });
    }

    /**
     * Applies every header field from one detail response in a single UI-thread pass.
     */
    private void updateFriendDetailView(final FriendDetailValue value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAttentionView(value);
                updateAttentionView(value.isAttention());
                updateCollectNumber(value.getCollectNum());
                updateLikeNumber(value.getLikeNum());
                updateAttentionNumber(value.getAttentionNum());
                updateBeAttentionNumber(value.getBeAttentionNum());
            }
        });
    }

    private void showAttentionView(FriendDetailValue value) {
        // The follow button is made visible only when the permission equals "TYPE_C"; otherwise it
        // keeps the visibility set in the layout.
        if (value.getPermission().equals("TYPE_C")) {
            attentionBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps isAttention and the button label in step, so the next tap sends the opposite request.
     */
    private void updateAttentionView(boolean hasAttention) {
        if (hasAttention) {
            isAttention = true;
            attentionBtn.setText("已关注");
        } else {
            isAttention = false;
            attentionBtn.setText("+关注");
        }
    }

    private void updateCollectNumber(long collectNumber) {
        collectionsNumberTv.setText(String.valueOf(collectNumber));
    }

    private void updateLikeNumber(long likeNumber) {
        likeNumberTv.setText(String.valueOf(likeNumber));
    }

    private void updateAttentionNumber(long attentionNumber) {
        attentionNumberTv.setText(String.valueOf(attentionNumber));
    }

    private void updateBeAttentionNumber(long beAttentionNumber) {
        beAttentionNumberTv.setText(String.valueOf(beAttentionNumber));
    }

    private void addAttention() {
        // Sends the user id held in SharedPreferencesManager and the friend's id. A network
        // failure shows a dialog; a reply with success or flag false changes nothing and shows no
        // message.
        CustomHttpClient.addAttention(LOG_TAG, SharedPreferencesManager.getUserid(this), this.userDetail.getUserDetailId(), new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "add attention error....", throwable);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showConfirmDialog(FriendsDetailActivity.this, "连接服务器失败!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "add attention response " + response.toString());
                System.out.println("add attention response " + response.toString());
                if (response.optBoolean("success", false)) {
                    ResultValue resultValue = new ResultValue();
                    resultValue.decoding(response.optJSONObject("body"));
                    if (resultValue.isFlag()) {
                        // Set here on the callback thread and again by updateAttentionView on the
                        // UI thread.
                        isAttention = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateAttentionView(true);
                            }
                        });
                    }
                }
            }
        });
    }

    private void cancelAttention() {
        // Mirrors addAttention: same ids, and a true flag moves the state back to not following.
        CustomHttpClient.deleteAttention(LOG_TAG, SharedPreferencesManager.getUserid(this), this.userDetail.getUserDetailId(), new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "delete attention error....", throwable);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showConfirmDialog(FriendsDetailActivity.this, "取消关注失败!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "delete attention response " + response.toString());
                // A reply with success or flag false leaves the button unchanged and shows no
                // message.
                if (response.optBoolean("success", false)) {
                    ResultValue resultValue = new ResultValue();
                    resultValue.decoding(response.optJSONObject("body"));
                    if (resultValue.isFlag()) {
                        isAttention = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateAttentionView(false);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * true shows the no-result message and false hides it; each is posted to the UI thread, since
     * callers run in network callbacks.
     */
    private void updateSearchResult(boolean isNoSearch) {
        if (isNoSearch) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.noSearchMessageTv).setVisibility(View.VISIBLE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.noSearchMessageTv).setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Formats the count into the friends_detail_articles string resource, e.g. 12 becomes that
     * text with "12" filled in.
     */
    private void updateArticleNumber(final int articleNumber) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                articleNumberTv.setText(getString(R.string.friends_detail_articles, String.valueOf(articleNumber)));
            }
        });
    }

    @Override
    public void onDestroy() {
        // 取消请求
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }

}
