/*
 * Lists the companies whose access applications were approved and opens the union publish screen
 * for the one tapped. Initial load, pull-to-refresh and load-more all go through loadNetworkData,
 * differing only in the page asked for and whether the rows replace or extend the list. The
 * response is filtered to PASS entries and handed to updateListData, which changes mListModel and
 * then notifies the adapter on the UI thread. The adapter is built on mListModel.getData(), and
 * the model is always changed before each notify. onRefreshComplete then decides whether load-more
 * stays enabled.
 */
package com.minotia.activity;

import android.support.v7.widget.LinearLayoutManager;

import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.recyclerview.CustomRecyclerView;
import com.lannoro.lib.recyclerview.DividerItemDecoration;
import com.lannoro.lib.recyclerview.adapter.CustomRecyclerAdapter;
import com.lannoro.lib.recyclerview.adapter.RecyclerViewHolder;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.ApplicationAccess;
import com.minotia.bean.Company;
import com.minotia.bean.lib.BaseListModel;
import com.minotia.log.MyLog;
import com.minotia.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseCompanyActivity extends CustomActivity {

    private CustomRecyclerView                       mRecyclerView;
    private CustomRecyclerAdapter<ApplicationAccess> mAdapter;
    /**
     * Holds paging state and rows; must exist before the adapter, which is built on its data list.
     */
    private BaseListModel<ApplicationAccess> mListModel;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_choose_company, true);
        setToolbarTitle("请选择公司");
    }

    @Override
    protected void initViews() {
        initRecyclerView();
    }

    @Override
    protected void initData() {
        loadData();
    }

    private void initRecyclerView() {
        mRecyclerView = (CustomRecyclerView) findViewById(R.id.recyclerView);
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

        mListModel = new BaseListModel<ApplicationAccess>();
        mAdapter = new CustomRecyclerAdapter<ApplicationAccess>(this, R.layout.choose_company_list_item, mListModel.getData()) {
            @Override
            public void convert(RecyclerViewHolder holder, int position, ApplicationAccess item) {
                // loadNetworkData keeps only PASS entries, so getApprove is non-null and this test
                // holds for each bound row.
                if (item.getApprove().equals("PASS")) {
                    holder.setText(R.id.companyTv, item.getCompany().getName());
                }
            }
        };
        mAdapter.setOnItemClickListener(new CustomRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder, int position) {
                // A null company leaves the screen open; otherwise its id goes to the publish
                // screen and this chooser closes.
                Company company = mAdapter.getItem(position).getCompany();
                if (company != null) {
                    IntentBuilder.startUnionPublishActivity(ChooseCompanyActivity.this, company.getId());
                    finish();
                }
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onReload() {
        loadData();
    }

    private void loadData() {
        // Initial load and reload ask for the model's current page and replace the shown data.
        loadNetworkData(mListModel.getCurrentPage(), false);
    }

    private void refreshData() {
        loadNetworkData(mListModel.getFirstPage(), false);
    }

    private void pullLoadData() {
        // Load-more is the only caller passing true, which appends instead of replacing.
        loadNetworkData(mListModel.getNextPage(), true);
    }

    private void loadNetworkData(final int page, final boolean isPullToRefresh) {
        CustomHttpClient.searchApplicationAccess(LOG_TAG, page, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search application access error....", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "search application access response " + response.toString());
                System.out.println("search application access response " + response.toString());
                if (response.optBoolean("success", false)) {
                    JSONArray bodyArray = response.optJSONArray("body");
                    // A missing or empty body leaves the list as it is.
                    if (!JSONUtils.isEmptyArray(bodyArray)) {
                        // Read before filtering, so pageSize counts every returned row: 10 rows
                        // with 3 not passed give pageSize 10 but 7 items.
                        int pageSize = bodyArray.length();
                        ArrayList<ApplicationAccess> datas = ApplicationAccess.decoding(bodyArray);
                        // only passed applications name a company to publish for
                        for (int i = datas.size() - 1; i >= 0; i--) {
                            // Walks backwards so removing at i does not shift the rows still to be
                            // checked; "PASS".equals also copes with a null approve value.
                            if (!"PASS".equals(datas.get(i).getApprove())) {
                                datas.remove(i);
                            }
                        }
                        updateListData(pageSize, datas, isPullToRefresh);
                    }
                }
            }

            @Override
            public void onFinish() {
                onRefreshComplete();
            }
        });
    }

    private void updateListData(final int pageSize, final ArrayList<ApplicationAccess> datas, final boolean isPullToRefresh) {
        // The model changes on the UI thread, in the same turn as the notify that follows it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPullToRefresh) {
                    // Read before addAll so it marks where the new rows begin: with positionStart
                    // 20 and 7 new rows, the insert notice covers positions 20 to 26.
                    int positionStart = mAdapter.getValidStart();
                    mListModel.addAll(datas);
                    onDataChanged(positionStart, datas.size());
                } else {
                    // Refresh and first load replace the model's contents, passing the unfiltered
                    // pageSize.
                    mListModel.initData(pageSize, datas);
                    onDataChanged();
                }

                MyLog.i(LOG_TAG, "updateListData");
            }
        });
    }

    private void onDataChanged(final int positionStart, final int itemCount) {
        // Called from the UI thread inside updateListData, so runOnUiThread runs this at once,
        // right after the model change.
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
                // 如果没有数据, 就不支持上拉加载了
                if (mListModel.isExistData()) {
                    mRecyclerView.setMode(CustomRecyclerView.Mode.BOTH);
                } else {
                    mRecyclerView.setMode(CustomRecyclerView.Mode.PULL_FROM_START);
                }
                // Called after the mode is set, so the indicator stops with the pull directions
                // already updated.
                mRecyclerView.onRefreshComplete();
            }
        });
    }
}
