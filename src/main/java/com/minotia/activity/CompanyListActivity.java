/*
 * Shows a pull-to-refresh, paged list of companies of one enterprise type, whose id and name come
 * from the starting Intent. The refresh listener fetches the first page and replaces the list. The
 * load-more listener fetches the next page and appends it. A first load or reload fetches the
 * model's current page. Every request goes through loadNetworkData: a successful, non-empty body
 * is decoded into Company objects and merged by updateListData, and onFinish resets the refresh
 * mode. The adapter renders straight from mListModel's data list, so each model change must be
 * followed by an adapter notify on the UI thread.
 */
package com.minotia.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.recyclerview.CustomRecyclerView;
import com.lannoro.lib.recyclerview.DividerItemDecoration;
import com.lannoro.lib.recyclerview.adapter.CustomRecyclerAdapter;
import com.lannoro.lib.recyclerview.adapter.RecyclerViewHolder;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.Company;
import com.minotia.bean.EnterpriseType;
import com.minotia.bean.lib.BaseListModel;
import com.minotia.log.MyLog;
import com.minotia.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 互联网+：企业列表
 */
public class CompanyListActivity extends CustomActivity {

    //企业列表主页
    private CustomRecyclerView mRecyclerView;
    //企业列表adapter
    private CustomRecyclerAdapter<Company> mAdapter;
    //数据列表，包括分页数据
    private BaseListModel<Company> mListModel;

    //企业类型id
    private String typeId;

    /**
     * 企业列表界面
     */
    @Override
    protected void setContentView() {
        // The true flag is passed to the CustomActivity overload, which handles the layout with
        // the toolbar whose title initData sets.
        setContentView(R.layout.activity_company_list, true);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews() {
        // The RecyclerView and model have to exist before initData, because loadData calls
        // autoRefresh and reads mListModel.
        initRecyclerView();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        super.initData();

        //企业类型
        typeId = getIntent().getStringExtra("com.minotia.companyTypeId");
        if (TextUtils.isEmpty(typeId)) {
            finish();
        }
        String typeName = getIntent().getStringExtra("com.minotia.companyTypeName");
        if (TextUtils.isEmpty(typeName)) {
            finish();
        }
        setToolbarTitle(typeName);

        // Runs after both extras are checked, so the first request uses the type id read above.
        loadData();
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        mRecyclerView = (CustomRecyclerView) findViewById(R.id.recyclerView);
        //设置下拉刷新监听
        mRecyclerView.setRefreshListener(new CustomRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        //设置上拉加载更多监听
        mRecyclerView.setOnMoreListener(new CustomRecyclerView.OnMoreListener() {
            @Override
            public void onLoadMore() {
                pullLoadData();
            }
        });
        // The adapter gets the model's own data list, so addAll and initData on the model change
        // what the adapter shows once it is notified.
        mListModel = new BaseListModel<Company>();
        mAdapter = new CustomRecyclerAdapter<Company>(this, R.layout.company_list_item, mListModel.getData()) {
            @Override
            public void convert(RecyclerViewHolder holder, int position, final Company item) {
                holder.setText(R.id.companyNameTv, item.getName());
                // Joins the type names with "、": types A, B, C give "A、B、C", one type gives "A",
                // and an empty list gives "".
                StringBuilder sb = new StringBuilder();
                List<EnterpriseType> types = item.getTypes();
                int length = types.size();
                for (int i = 0; i < length; i++) {
                    if (i == length - 1) {
                        sb.append(types.get(i).getName());
                        break;
                    } else {
                        sb.append(types.get(i).getName()).append("、");
                    }
                }
                holder.setText(R.id.companyTypeTv, sb.toString());
                holder.setText(R.id.companyAddressTv, item.getAddress());

                ImageView callCompanyBtn = holder.getImageView(R.id.callCompanyBtn);
                callCompanyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dials the phone number of the company in this row; item is final so the
                        // listener keeps the row's Company.
                        IntentBuilder.startCallNumber(CompanyListActivity.this, item.getPhone());
                    }
                });
            }
        };
        //set click listener
        mAdapter.setOnItemClickListener(new CustomRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder, int position) {
                // getItem may return null for a position without a company, and the click is
                // ignored in that case.
                Company item = mAdapter.getItem(position);
                if (item != null) {
                    IntentBuilder.startCompanyDetailActivity(CompanyListActivity.this, item);
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 重新加载数据
     */
    @Override
    protected void onReload() {
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Shows the refresh indicator, and the request uses the current page in replace mode, not
        // append mode.
        mRecyclerView.autoRefresh();
        loadNetworkData(mListModel.getCurrentPage(), false);
    }

    /**
     * 下拉刷新
     */
    private void refreshData() {
        // Pull-down always restarts from the first page and replaces the list.
        loadNetworkData(mListModel.getFirstPage(), false);
    }

    /**
     * 上拉加载更多
     */
    private void pullLoadData() {
        // Load-more asks for the page after the current one, and its rows are appended.
        loadNetworkData(mListModel.getNextPage(), true);
    }

    /**
     * 加载网络数据
     *
     * @param page              页数
     * @param isPullToRefresh   是否上拉加载更多
     */
    private void loadNetworkData(final int page, final boolean isPullToRefresh) {
        CustomHttpClient.searchCompany(LOG_TAG, typeId, page, new JSONObjectCallback() {
            @Override
            public void onError(Throwable e) {
                MyLog.e(LOG_TAG, "search company error....", e);
            }

            @Override
            public void onResponse(JSONObject response) {
                // Logs the full response body at error level on each reply.
                MyLog.e(LOG_TAG, "search company response " + response.toString());
                try {
                    // A reply without "success": true changes neither the list nor the no-result
                    // message.
                    if (response.optBoolean("success", false)) {
                        JSONArray jsonArray = response.optJSONArray("body");
                        // An empty or missing first page or refresh shows the no-result message
                        // but leaves the existing rows in place. An empty load-more page only
                        // ends loading.
                        if (!JSONUtils.isEmptyArray(jsonArray)) {
                            int length = jsonArray.length();
                            ArrayList<Company> datas = new ArrayList<Company>();
                            for (int i = 0; i < length; i++) {
                                Company company = new Company();
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                company.decoding(jsonObject);
                                datas.add(company);
                            }
                            // The row count of this response is passed as pageSize to initData in
                            // replace mode.
                            updateListData(length, datas, isPullToRefresh);
                            updateNoSearchTv(false);
                        } else if (!isPullToRefresh) {
                            updateNoSearchTv(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Resets the refresh mode and stops the indicator once the request completes.
                onRefreshComplete();
            }
        });
    }

    /**
     * 下拉刷新 上拉更多数据 时，更新数据
     * @param pageSize          数据条数
     * @param listData          分页加载列表数据
     * @param isPullToRefresh   是否为上拉加载更多
     */
    private void updateListData(final int pageSize, final ArrayList<Company> listData, final boolean isPullToRefresh) {
        // The model changes on the UI thread, in the same turn as the notify that follows it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In append mode the start position is read before addAll, so it describes the
                // list as it was before the new rows.
                if (isPullToRefresh) { // 若是上拉加载操作，追加listData分页加载数据到ListAdapter集合尾部
                    int positionStart = mAdapter.getValidStart();
                    mListModel.addAll(listData);
                    onDataChanged(positionStart, listData.size());
                } else {
                    // In replace mode the model is reinitialised with this page, and the whole
                    // adapter is redrawn.
                    mListModel.initData(pageSize, listData);
                    onDataChanged();
                }
                MyLog.i(LOG_TAG, "updateListData");
            }
        });
    }

    /**
     * 数据改变部分更新
     * @param positionStart 刷新起始位置
     * @param itemCount     刷新数据步长
     */
    private void onDataChanged(final int positionStart, final int itemCount) {
        // When called from updateListData it is already on the UI thread, so
        // Activity.runOnUiThread runs the notify at once.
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
     * 刷新数据后 更新展示界面
     */
    private void onRefreshComplete() {
        MyLog.i(LOG_TAG, "onRefreshComplete");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Load-more (BOTH) is allowed only while the model holds data; an empty list
                // allows only pull-down from the start.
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
     * 无搜索结果
     * @param noSearch 是否搜索结果为无
     */
    private void updateNoSearchTv(final boolean noSearch) {
        // The message view is looked up on each call, and its visibility is always changed on the
        // UI thread.
        if (noSearch) {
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

    @Override
    public void onDestroy() {
        //取消网络请求
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }
}
