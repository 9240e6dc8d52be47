/*
 * Shows the user's applications to join the union as a paged, pull-to-refresh list, next to a
 * count of applications already passed. initData starts two independent requests: one fills the
 * pass-count text, the other loads a page of applications. A list reply goes through
 * updateListData, which replaces the model (first load, refresh, reload) or appends to it (load
 * more) and then notifies the adapter on the UI thread. After each list request, onRefreshComplete
 * decides whether load-more is offered. A non-empty reply also saves a submit flag, which shows
 * the add menu item and hides the intro layout.
 */
package com.minotia.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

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
import com.minotia.bean.ApplicationAccess;
import com.minotia.bean.lib.BaseListModel;
import com.minotia.event.SubmitApplicationAccessEvent;
import com.minotia.log.MyLog;
import com.minotia.util.JSONUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请加入联盟
 */
public class JoinUnionActivity extends CustomActivity {

    @Bind(R.id.unionLayout)
    View unionLayout;
    @Bind(R.id.visitJoinLayout)
    View visitJoinLayout;
    @Bind(R.id.passCompanyNumberTv)
    TextView passCompanyNumberTv;
    @Bind(R.id.joinUnionBtn)
    View joinUnionBtn;
    @Bind(R.id.recyclerView)
    CustomRecyclerView mRecyclerView;

    /**
     * Built in initRecyclerView over mListModel.getData(); every list change below goes through
     * mListModel and is followed by a notify on this adapter.
     */
    private CustomRecyclerAdapter<ApplicationAccess> mAdapter;
    /**
     * Holds the loaded items and the paging state that loadData, refreshData and pullLoadData take
     * their page numbers from; it is created in initRecyclerView, so initViews must run before any
     * load.
     */
    private BaseListModel<ApplicationAccess> mListModel;
    /**
     * Visibility of the add menu item; false until updateMenu copies the saved submit flag into
     * it.
     */
    private boolean showNewApplyIcon = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enables event bus support in the base class, which the @Subscribe handler for
        // SubmitApplicationAccessEvent relies on.
        super.onCreate(savedInstanceState, ActivityOptions.build().supportEventBus(true));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_join_union, true);
        setToolbarTitle(getString(R.string.personal_welcome_join_union));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.common_add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item may be missing from the menu, hence the null check; this runs again after each
        // invalidateOptionsMenu call from updateMenu.
        MenuItem item = menu.findItem(R.id.action_add);
        if (item != null) {
            item.setVisible(showNewApplyIcon);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // Leads to the same first step as the join button; the item is only visible once the
            // submit flag is set.
            IntentBuilder.startApplyJoinStepOneActivity(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initViews() {
        super.initViews();

        initRecyclerView();

        // Each of the three views gets its own one-second fade from transparent to opaque;
        // setAnimation only attaches it, and it plays when the view is next drawn.
        AlphaAnimation visitLayoutAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        visitLayoutAlphaAnimation.setDuration(1000);
        visitJoinLayout.setAnimation(visitLayoutAlphaAnimation);

        AlphaAnimation passCompanyNumberAnimation = new AlphaAnimation(0.0f, 1.0f);
        passCompanyNumberAnimation.setDuration(1000);
        passCompanyNumberTv.setAnimation(passCompanyNumberAnimation);

        AlphaAnimation joinUnionBtnAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        joinUnionBtnAlphaAnimation.setDuration(1000);
        joinUnionBtn.setAnimation(joinUnionBtnAlphaAnimation);
    }

    @Override
    protected void initData() {
        // The pass count and the current page are requested side by side; neither waits for the
        // other.
        loadPassNumber();

        loadData();
    }

    private void initRecyclerView() {
        // Pulling from the top refreshes and pulling at the end loads the next page;
        // onRefreshComplete sets which of the two gestures is allowed.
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

        mListModel = new BaseListModel<>();
        mAdapter = new CustomRecyclerAdapter<ApplicationAccess>(this, R.layout.apply_join_union_item, mListModel.getData()) {
            @Override
            public void convert(RecyclerViewHolder holder, int position, ApplicationAccess item) {
                holder.setText(R.id.companyNameTv, item.getCompany().getName());
                holder.setText(R.id.applyUserTv, item.getCompany().getLegalPerson());
                holder.setText(R.id.applicationTimeTv, item.getApplicationTime());

                TextView approveTv = holder.getView(R.id.approveTv);
                // Any status other than PASS or NOT_PASS, including an unknown string, is shown as
                // pending.
                if (item.getApprove().equals("PASS")) { //通过
                    approveTv.setText("通过");
                } else if (item.getApprove().equals("NOT_PASS")) {  //不通过
                    approveTv.setText("不通过");
                } else {
                    approveTv.setText("审批中");    //待审批
                }

                holder.setText(R.id.alreadyPayTv, item.isAlreadyPaid() ? "已支付" : "未支付");
            }
        };
        mAdapter.setOnItemClickListener(new CustomRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder, int position) {
                ApplicationAccess item = mAdapter.getItem(position);
                // The null check skips taps for which getItem yields no item.
                if (item != null) {
                    IntentBuilder.startApplyJoinEditStepOneActivity(mContext, item);
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void loadPassNumber() {
        // Tagged with LOG_TAG so that onDestroy can cancel it.
        CustomHttpClient.searchAlreadyPassApplicationAccess(LOG_TAG, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search already pass application access error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "search already pass application access response" + response.toString());
                System.out.println("search already pass application access response " + response.toString());
                // Only a reply with success true updates the text; a missing body is read as 0,
                // which shows a count of 0.
                boolean success = response.optBoolean("success", false);
                if (success) {
                    long passNumber = response.optLong("body", 0);
                    updatePassApplicationAccessNumber(passNumber);
                }
            }
        });
    }

    @Override
    protected void onReload() {
        // A reload asks again for the model's current page and replaces the list instead of
        // appending.
        loadData();
    }

    private void loadData() {
        loadNetworkData(mListModel.getCurrentPage(), false);
    }

    private void refreshData() {
        // Pull-to-refresh reloads the pass count and restarts the list from the first page,
        // replacing it.
        loadPassNumber();
        loadNetworkData(mListModel.getFirstPage(), false);
    }

    private void pullLoadData() {
        // Load more asks for the next page and, with isPullToRefresh true, appends the reply
        // through addAll.
        loadNetworkData(mListModel.getNextPage(), true);
    }

    /**
     * 加载加入联盟申请数据
     *
     * @param page 页码
     * @param isPullToRefresh 是否为加载更多，是则追加数据（调用list addAll操作），否则重新初始化列表数据
     */
    private void loadNetworkData(int page, final boolean isPullToRefresh) {
        CustomHttpClient.searchApplicationAccess(LOG_TAG, page, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search application access error....", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "search application access response " + response.toString());
                System.out.println("search application access response " + response.toString());
                boolean success = response.optBoolean("success", false);
                if (success) {
                    JSONArray jsonArray = response.optJSONArray("body");
                    // An empty or missing body leaves the list, the menu and the intro layout as
                    // they were.
                    if (!JSONUtils.isEmptyArray(jsonArray)) {
                        // total is the size of this page, not a server-side total: a page of 10
                        // items passes 10 to initData.
                        int total = jsonArray.length();
                        ArrayList<ApplicationAccess> accesses = ApplicationAccess.decoding(jsonArray);

                        updateListData(total, accesses, isPullToRefresh);

                        // A non-empty reply means the user has at least one application, so the
                        // submit flag is saved, the add item is shown and the intro layout with
                        // the join button is hidden.
                        SharedPreferencesManager.saveSubmit(mContext, true);
                        updateMenu();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                unionLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFinish() {
                // Stops the refresh indicator and resets the allowed pull gestures once the
                // request ends.
                onRefreshComplete();
            }
        });
    }

    private void updateListData(final int total, final ArrayList<ApplicationAccess> list, final boolean isPullToRefresh) {
        // The model changes on the UI thread, in the same turn as the notify that follows it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPullToRefresh) {
                    // The start is read before addAll so it marks where the new items begin: if it
                    // returns 10 and 5 items arrive, positions 10 through 14 are reported as
                    // inserted.
                    int positionStart = mAdapter.getValidStart();
                    mListModel.addAll(list);
                    // This already runs on the UI thread, so the runOnUiThread inside
                    // onDataChanged runs its notify at once.
                    onDataChanged(positionStart, list.size());
                } else {
                    // Replacing the data can change any position, so a full notifyDataSetChanged
                    // follows.
                    mListModel.initData(total, list);
                    onDataChanged();
                }
                MyLog.i(LOG_TAG, "updateListData");
            }
        });
    }

    /**
     * 刷新数据
     */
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


    /**
     * 刷新完成
     */
    private void onRefreshComplete() {
        MyLog.i(LOG_TAG, "onRefreshComplete");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With data present both gestures are enabled so the user can load more; an empty
                // list leaves pull-from-start alone, so refresh is the only gesture.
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
     * 申请加入联盟
     */
    @OnClick(R.id.joinUnionBtn)
    public void applyJoinUnion() {
        IntentBuilder.startApplyJoinStepOneActivity(this);
    }

    /**
     * 更新通过申请的数量
     *
     * @param number 通过申请的数量
     */
    private void updatePassApplicationAccessNumber(final long number) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count is placed into a string resource, so the text around the number comes
                // from resources.
                passCompanyNumberTv.setText(getString(R.string.personal_join_union_pass_company, String.valueOf(number)));
            }
        });
    }

    private void updateMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the flag that loadNetworkData saves; invalidateOptionsMenu then makes
                // onPrepareOptionsMenu apply it to the add item.
                showNewApplyIcon = SharedPreferencesManager.isSubmit(JoinUnionActivity.this);
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels each request this screen started, as all of them carry LOG_TAG as their tag.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(SubmitApplicationAccessEvent event) {
        // After a successful submit the intro is hidden and the list is fetched again; loadData
        // keeps the model's current page and replaces the list.
        if (event != null && event.submitSuccess) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionLayout.setVisibility(View.GONE);
                    loadData();
                    updateMenu();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved flag may change while another activity is in front, so it is read again on
        // every resume.
        updateMenu();
    }
}
