/*
 * Shows a paged list of Article items under the my-likes title in a pull-to-refresh recycler view.
 * initViews creates the view, a BaseListModel for the data and page numbers, and an adapter over
 * that model's list. initData posts a NumberEvent and triggers a refresh. Pull-down, load-more and
 * reload each route to loadNetworkData with the first, next or current page. updateListData then
 * appends or replaces the model's data and tells the adapter on the UI thread.
 */
package com.minotia.activity;

import android.support.v7.widget.LinearLayoutManager;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.recyclerview.CustomRecyclerView;
import com.lannoro.lib.recyclerview.DividerItemDecoration;
import com.lannoro.lib.recyclerview.adapter.CustomRecyclerAdapter;
import com.lannoro.lib.recyclerview.adapter.RecyclerViewHolder;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.bean.Article;
import com.minotia.bean.lib.BaseListModel;
import com.minotia.event.NumberEvent;
import com.minotia.log.MyLog;

import java.util.ArrayList;

/**
 * 我的点赞
 */
public class MyLikeActivity extends CustomActivity {

    private CustomRecyclerView mRecyclerView;
    private CustomRecyclerAdapter<Article> mAdapter;

    /**
     * Holds the articles and the paging state; the adapter gets mListModel.getData() once, when it
     * is built.
     */
    private BaseListModel<Article> mListModel;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_my_like, true);
        setToolbarTitle(getString(R.string.personal_like));
    }

    @Override
    protected void initViews() {
        initRecyclerView();
    }

    @Override
    protected void initData() {
        super.initData();
        postEvent(new NumberEvent(true));
        mRecyclerView.autoRefresh();
        loadData();
    }

    private void initRecyclerView() {
        mRecyclerView = (CustomRecyclerView) findViewById(R.id.recyclerView);
        //设置下拉刷新和上加载更多监听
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
        mAdapter = new CustomRecyclerAdapter<Article>(this, R.layout.my_like_list_item, mListModel.getData()) {
            @Override
            public void convert(RecyclerViewHolder holder, int position, Article article) {
            }
        };

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));//添加分割线
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onReload() {
        loadData();
    }

    private void loadData() {
        // First load and onReload both ask for the model's current page.
        loadNetworkData(mListModel.getCurrentPage(), false);
    }

    private void refreshData() {
        // Pull-down refresh restarts at the first page and replaces the shown data.
        loadNetworkData(mListModel.getFirstPage(), false);
    }

    private void pullLoadData() {
        // Load-more asks for the next page with the flag set, so updateListData appends.
        loadNetworkData(mListModel.getNextPage(), true);
    }

    private void loadNetworkData(int page, final boolean isPullToRefresh) {
    }

    /**
     * @param newList          新增数据
     */
    private void updateListData(int total, ArrayList<Article> newList, boolean isPullToRefresh) {
        if (isPullToRefresh) { //下拉加载更多
            // start is captured before addAll so it points at the first new row. If getValidStart
            // returns 15 and 5 articles arrive, rows 15 to 19 are reported as inserted.
            int start = mAdapter.getValidStart();
            mListModel.addAll(newList);
            onDataChanged(start, newList.size());
        } else { //下拉刷新或第一次加载
            // On refresh or first load, total and the new list replace the model's contents, and
            // the whole list is redrawn.
            mListModel.initData(total, newList);
            onDataChanged();
        }

        MyLog.i(LOG_TAG, "updateListData");
    }

    private void onDataChanged(final int positionStart, final int itemCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Notifies only the inserted range, so rows already on screen are not rebound.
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
                if (mListModel.isExistData()) {
                    // Both directions are allowed only when the model holds data; an empty list
                    // allows only pull-from-start refresh.
                    mRecyclerView.setMode(CustomRecyclerView.Mode.BOTH);
                } else {
                    mRecyclerView.setMode(CustomRecyclerView.Mode.PULL_FROM_START);
                }
                mRecyclerView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels requests tagged with LOG_TAG before the activity is destroyed.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }
}
