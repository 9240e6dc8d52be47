/*
 * Lists the friend requests sent to the signed-in user and lets the user accept them.
 * loadNetworkData fetches every message with its sender, sorts the pairs by the sender's header
 * and splits them into two parallel lists. updateListData then puts the messages into mListModel
 * and the senders into userDetails on the UI thread. The adapter reads both lists at the same
 * position, so they must stay the same length and order. Accepting a request goes through
 * updateFriendsVerify, which on success posts a FriendsEvent and loads the whole list again.
 */
package com.minotia.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.recyclerview.CustomRecyclerView;
import com.lannoro.lib.recyclerview.DividerItemDecoration;
import com.lannoro.lib.recyclerview.adapter.CustomRecyclerAdapter;
import com.lannoro.lib.recyclerview.adapter.RecyclerViewHolder;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.FriendsVerifyMessage;
import com.minotia.bean.FriendsVerifyMessageValue;
import com.minotia.bean.ResultValue;
import com.minotia.bean.UserDetail;
import com.minotia.bean.lib.BaseListModel;
import com.minotia.event.FriendsEvent;
import com.minotia.log.MyLog;
import com.minotia.util.JSONUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFriendsActivity extends CustomActivity {

    @Bind(R.id.recyclerView)
    CustomRecyclerView mRecyclerView;

    /**
     * The adapter is created with mListModel.getData(); updateListData changes the model and only
     * then notifies the adapter.
     */
    private CustomRecyclerAdapter<FriendsVerifyMessage> mAdapter;
    private BaseListModel<FriendsVerifyMessage> mListModel;
    @Bind(R.id.noSearchMessageTv)
    TextView noSearchMessageTv;

    /**
     * Senders of the loaded messages, sorted by header. A reload replaces it and a load-more page
     * extends it. Rows read it by adapter position, so it must hold at least as many entries as
     * the adapter shows.
     */
    private List<UserDetail> userDetails;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_new_friends);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initRecyclerView();
    }

    @Override
    protected void initData() {
        super.initData();
        mRecyclerView.autoRefresh();
        loadData();
    }

    private void initRecyclerView() {

        mRecyclerView.setRefreshListener(new CustomRecyclerView.OnRefreshListener() {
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

        // The model must exist before the adapter is built, because the adapter takes its data
        // list.
        mListModel = new BaseListModel<>();

        mAdapter = new CustomRecyclerAdapter<FriendsVerifyMessage>(this, R.layout.new_friends_list_item, mListModel.getData()) {
            @Override
            public void convert(RecyclerViewHolder holder, final int position, final FriendsVerifyMessage item) {


                // A header shows only on the first row of its group. getAsciiForPosition gives the
                // first character of this row's header, and getPositionForAscii gives the first
                // index whose header starts with that character. Example: with headers A, A, B,
                // position 1 maps to 'A'; the first 'A' is at index 0, and 0 ≠ 1, so its header is
                // hidden, while positions 0 and 2 show theirs.
                TextView headerTv = holder.getView(R.id.headerTv);
                int section = getAsciiForPosition(position);
                if (position == getPositionForAscii(section)) {
                    headerTv.setVisibility(View.VISIBLE);
                    headerTv.setText(userDetails.get(position).getHeader());
                } else {
                    headerTv.setVisibility(View.GONE);
                }
                // Sender data is read from userDetails at this row's position, which relies on
                // both lists being aligned.
                mImageLoader.loadImage(userDetails.get(position).getHeadPortrait(), holder.getImageView(R.id.headPortraitIv),
                        R.drawable.mine_icon_def_nor, R.drawable.mine_icon_def_nor);
                holder.setText(R.id.nicknameTv, userDetails.get(position).getNickname());
                // Empty message content falls back to a fixed request text.
                holder.setText(R.id.verifyMessageTv, TextUtils.isEmpty(item.getContent()) ? "请求加为好友" : item.getContent());


                FancyButton addFriendsBtn = holder.getView(R.id.addFriendsBtn);


                // Status "PASS" means the request was already accepted and gets the grey added
                // style; any other status gets the red add style.
                if (item.getStatus().equals("PASS")) {
                    addFriendsBtn.setText("已添加");
                    addFriendsBtn.setTextColor(ContextCompat.getColor(mContext, R.color.red1));
                    addFriendsBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_grey));
                } else {
                    addFriendsBtn.setText("添加");
                    addFriendsBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    addFriendsBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red1));
                }

                // Each click first checks the saved friend count against a cap of 50; at 50 or
                // more it only shows a toast and sends nothing.
                addFriendsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        /**
                         * 判断已经添加的朋友数量
                         */
                        if (SharedPreferencesManager.getFriendsNumber(mContext) >= 50) {
                            showToast("朋友数量达到上限!");
                        } else {

                            /**
                             * 判断点击事件
                             */
                            if (!item.getStatus().equals("PASS")) {
                                // Reached only below the 50-friend cap. Requests already
                                // passed send no request.
                                updateFriendsVerify(item.getId());
                            }


                        }
                    }
                });

                View toFriendsDetailLayout = holder.getView(R.id.toFriendsDetailLayout);
                // position is the value captured when this row was bound; a null sender opens
                // nothing.
                toFriendsDetailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDetail userDetail = userDetails.get(position);
                        if (userDetail != null) {
                            IntentBuilder.startFriendsDetailAcivity(NewFriendsActivity.this, userDetail);
                        }
                    }
                });

            }
        };


        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * A reload from the base activity fetches the list the same way as the first load.
     */
    @Override
    protected void onReload() {
        loadData();
    }

    /**
     * loadData and refreshData differ only in the page value they pass.
     */
    private void loadData() {
        loadNetworkData(mListModel.getCurrentPage(), false);
    }

    private void refreshData() {
        loadNetworkData(mListModel.getFirstPage(), false);
    }

    private void pullLoadData() {


        // The request has no page: the whole list comes again and replaces the rows.
        loadNetworkData(mListModel.getFirstPage(), false);
    }

    /**
     * isPullToRefresh decides in updateListData whether rows are appended or replace the list.
     * Every caller shown passes false, so each fetch replaces the rows.
     */
    private void loadNetworkData(int page, final boolean isPullToRefresh) {


        showLoadingView();

        // The request is made for the signed-in user's id, read from preferences.
        long userDetailId = SharedPreferencesManager.getUserDetailId(NewFriendsActivity.this);

        CustomHttpClient.findFriendsVerifyMessages(LOG_TAG, userDetailId, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                // Errors are only logged: the rows and the empty message keep their state, and
                // onFinish still clears the loading view.
                MyLog.e(LOG_TAG, "find friends verify message error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                System.out.println("find friends verify message response " + response.toString());

                // A response without "success" set to true changes neither the list nor the empty
                // message.
                if (response.optBoolean("success", false)) {

                    JSONArray array = response.optJSONArray("body");
                    // An empty or missing body shows the empty message and returns before
                    // updateListData, so the previous rows stay in the adapter.
                    if (JSONUtils.isEmptyArray(array)) {

                        updateSearchResult(true);
                        return;
                    }


                    ArrayList<FriendsVerifyMessageValue> valueList = FriendsVerifyMessageValue.decoding(array);
                    // A decode result that is null or empty is handled the same way as an empty
                    // body.
                    if (valueList == null || valueList.isEmpty()) {

                        updateSearchResult(true);

                        return;
                    }


                    ArrayList<FriendsVerifyMessage> friendsVerifyMessages = new ArrayList<FriendsVerifyMessage>();
                    // Sorted by sender, so each message stays beside its sender.
                    sortFriends(valueList);
                    // senders is filled in the same loop as friendsVerifyMessages, so index i in
                    // both lists refers to the same request.
                    List<UserDetail> senders = new ArrayList<UserDetail>();
                    for (FriendsVerifyMessageValue value : valueList) {
                        friendsVerifyMessages.add(value.getMessage());
                        senders.add(value.getSourceUserDetail()); // 发送人的用户信息
                    }

                    // The empty message is hidden before the new rows are posted.
                    updateSearchResult(false);

                    // 更新数据
                    updateListData(friendsVerifyMessages.size(), friendsVerifyMessages, senders, isPullToRefresh);
                }
            }

            @Override
            public void onFinish() {
                // Both run in every case, including errors.
                hideLoadingView();
                onRefreshCompleted();
            }
        });
    }

    /**
     * This runs on the UI thread because rows read userDetails and the model while binding there.
     * When appending, start is read before addAll, so the insert range begins at the old end. When
     * replacing, both lists are swapped and the model is reset with the new size.
     */
    private void updateListData(final int size, final ArrayList<FriendsVerifyMessage> friendsVerifyMessages,
                                final List<UserDetail> senders, final boolean isPullToRefresh) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPullToRefresh) {
                    // Appending needs a replacing load to have run first, because userDetails
                    // stays null until one assigns it.
                    userDetails.addAll(senders);
                    int start = mAdapter.getValidStart();
                    mListModel.addAll(friendsVerifyMessages);
                    onDataChanged(start, friendsVerifyMessages.size());
                } else {
                    userDetails = senders;
                    mListModel.initData(size, friendsVerifyMessages);
                    onDataChanged();
                }
            }
        });
    }

    /**
     * The callers already run on the UI thread, so runOnUiThread executes the notify at once
     * rather than queueing it.
     */
    private void onDataChanged(final int positionStart, final int itemCount) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                mAdapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        });
    }

    private void onDataChanged() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * With data present both pull directions are enabled. With none only pull-from-start is
     * allowed, so load-more cannot fire on an empty list.
     */
    private void onRefreshCompleted() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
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
     * 更新好友请求状态
     */
    private void updateFriendsVerify(Long messageId) {
        // Sends status PASS for one message id. Only a successful response whose body flag is true
        // posts FriendsEvent(true), shows the toast and reloads the list, which turns the row's
        // button into the added style.
        showProgressDialog();
        CustomHttpClient.updateFriendsVerifyMessages(LOG_TAG, messageId, "PASS", new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "update friends verify message error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {

                System.out.println("update friends verify message response " + response.toString());

                if (response.optBoolean("success", false)) {
                    ResultValue value = new ResultValue();
                    value.decoding(response.optJSONObject("body"));

                    if (value.isFlag()) {
                        postEvent(new FriendsEvent(true));

                        showToast("添加成功!");
                        loadData();
                    }
                }


            }

            @Override
            public void onFinish() {
                // The progress dialog is hidden after every outcome, including errors and a false
                // flag.
                hideProgressDialog();
            }
        });
    }


    // 对朋友进行排序，"#" 排在最后
    private void sortFriends(List<FriendsVerifyMessageValue> values) {
        // Every header must be non-null. "#" groups sort after letters.
        if (values != null && values.size() > 0) {
            // Equal headers compare as 0, and Collections.sort is stable, so such entries keep the
            // order they arrived in. "#" sorts after every other header, and the rest compare in
            // String order. Example: headers B, #, A become A, B, #.
            Collections.sort(values, new Comparator<FriendsVerifyMessageValue>() {
                @Override
                public int compare(FriendsVerifyMessageValue lhsValue, FriendsVerifyMessageValue rhsValue) {
                    UserDetail lhs = lhsValue.getSourceUserDetail();
                    UserDetail rhs = rhsValue.getSourceUserDetail();
                    if (lhs.getHeader().equals(rhs.getHeader())) {
                        return 0;
                    } else if (lhs.getHeader().equals("#")) {
                        return 1;
                    } else if (rhs.getHeader().equals("#")) {
                        return -1;
                    } else {
                        return lhs.getHeader().compareTo(rhs.getHeader());
                    }
                }
            });
        }
    }

    /**
     * 获取序列顺序
     */
    private int getAsciiForPosition(int position) {
        // Returns the header's first character as an int, with no case change. Returns -1 when no
        // senders are loaded.
        if (userDetails != null && userDetails.size() > 0) {
            return userDetails.get(position).getHeader().charAt(0);
        }
        return -1;
    }

    /**
     * 根据字母查找序列号
     */
    private int getPositionForAscii(int ascii) {
        // Scans from the start and returns the first match. The -1 result never equals a row
        // position, so such a row gets no header.
        if (userDetails != null) {
            for (int i = 0; i < userDetails.size(); i++) {
                char firstChar = userDetails.get(i).getHeader().toUpperCase().charAt(0);

                if (firstChar == ascii) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * 关闭该窗口
     */
    @OnClick(R.id.backBtn)
    public void close() {
        finish();
    }


    /**
     * 添加通讯录的好友
     */
    @OnClick(R.id.addMailFriends)
    public void addMailFriends() {
        IntentBuilder.startAddFriendsActivity(this);
    }


    @OnClick(R.id.searchTv)
    public void toSearchFriends() {
        IntentBuilder.startSearchFriendsActivity(this);
    }

    /**
     * The visibility change is posted to the UI thread because the callers are network callbacks.
     */
    private void updateSearchResult(final boolean isNoSearch) {
        if (isNoSearch) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noSearchMessageTv.setVisibility(View.VISIBLE);
                }
            });
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noSearchMessageTv.setVisibility(View.GONE);
                }
            });
        }
    }
}
