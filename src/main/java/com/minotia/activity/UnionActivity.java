/*
 * Shows a paged, pull-to-refresh list of enterprise information posts, with a grid of enterprise
 * types above it; both are filled from server requests. initViews builds the list first, then
 * initData starts two independent requests. The type request fills the grid once its answer
 * decodes. The paged search feeds the shared list model through
 * updateEnterpriseInformationListData: a refresh replaces the model, while load-more appends to it
 * and notifies only the inserted range. View and model changes are posted with runOnUiThread, so
 * callbacks may arrive on any thread, and every request carries LOG_TAG so onDestroy can cancel
 * them.
 */
package com.minotia.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.recyclerview.CustomRecyclerView;
import com.lannoro.lib.recyclerview.DividerItemDecoration;
import com.lannoro.lib.recyclerview.adapter.CustomRecyclerAdapter;
import com.lannoro.lib.recyclerview.adapter.RecyclerViewHolder;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.EnterpriseInformation;
import com.minotia.bean.EnterpriseType;
import com.minotia.bean.lib.BaseListModel;
import com.minotia.log.MyLog;
import com.minotia.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnionActivity extends CustomActivity {
    /**
     * Enterprise types shown in the grid; replaced by the decoded list when the type request
     * succeeds. Grid clicks index into it by position, so it must stay the same list the grid
     * adapter was given.
     */
    private ArrayList<EnterpriseType> mEnterpriseType;

    private CustomRecyclerView mRecyclerView;

    /**
     * Owns the page counter and the loaded items; the adapter is built over getData(), so model
     * changes appear only after a notify call.
     */
    private BaseListModel<ItemObject> mListModel;
    private CustomRecyclerAdapter<ItemObject> mAdapter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_union, true);
        setToolbarTitle(getString(R.string.infomation_union));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item opens the company chooser; the event is still passed on to super either
        // way.
        if (item.getItemId() == R.id.action_add)
            IntentBuilder.startChooseCompanyActivity(this);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Starts as an empty list so the field is non-null before the type request answers.
        mEnterpriseType = new ArrayList<>();

        initRecyclerView();
    }

    @Override
    protected void initData() {
        super.initData();

        // The two requests run independently and may answer in either order; neither depends on
        // the other.
        loadEnterpriseType();
        loadData();
    }

    /**
     * 初始化页面 RecyclerView
     */
    private void initRecyclerView() {
        mRecyclerView = (CustomRecyclerView) findViewById(R.id.recyclerView);
        // Pull-to-refresh reloads from the first page and replaces the list; load-more asks for
        // the next page and appends.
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

        // Each row is bound from the wrapped EnterpriseInformation: avatar, nickname, time, title,
        // a plain-text summary and a cover image.
        mAdapter = new CustomRecyclerAdapter<ItemObject>(this, R.layout.union_information_item, mListModel.getData()) {
            @Override
            public void convert(RecyclerViewHolder holder, int position, final ItemObject item) {
                mImageLoader.loadImage(item.information.getUserDetail().getHeadPortrait(), holder.getImageView(R.id.headPortraitIv), -1, R.drawable.mine_icon_def_nor);
                holder.setText(R.id.nicknameTv, item.information.getUserDetail().getNickname());
                holder.setText(R.id.publishTimeTv, item.information.getPublishTime());
                holder.setText(R.id.titleTv, item.information.getTitle());
                // HTML tags are stripped so the summary shows plain text, e.g. "<p>Hi
                // <b>there</b></p>" becomes "Hi there".
                String regMatchTag = "<[^>]*>";
                String content = item.information.getContent().replaceAll(regMatchTag, "");
                // Summaries longer than 60 characters are cut to their first 50; a 61-character
                // text shows 50 characters, while a 55-character text shows all 55.
                if (content.length() > 60) {
                    holder.setText(R.id.contentTv, content.substring(0, 50));
                } else {
                    holder.setText(R.id.contentTv, content);
                }
                // The image URL is built from the fixed type name "enterpriseInformation" and the
                // item's key.
                mImageLoader.loadImage(ImageBuilder.getImageUrl("enterpriseInformation", item.information.key), holder.getImageView(R.id.image));
                View contentLayout = holder.getView(R.id.contentLayout);
                // Tapping the content area opens the same detail screen as the row click listener
                // below.
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentBuilder.startEnterpriseInformationDetailActivity(UnionActivity.this, item.information);
                    }
                });
            }
        };
        mAdapter.setOnItemClickListener(new CustomRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder recyclerViewHolder, int position) {
                // getItem can return null for a position without an item, hence the guard before
                // opening the detail screen.
                ItemObject item = mAdapter.getItem(position);
                if (item != null) {
                    IntentBuilder.startEnterpriseInformationDetailActivity(UnionActivity.this, item.information);
                }
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void loadEnterpriseType() {
        CustomHttpClient.searchEnterpreseType(LOG_TAG, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search enterprise type error....", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "search enterprise type response " + response.toString());
                // A missing or false success flag leaves the grid empty; only a non-empty decoded
                // list builds it.
                if (response.optBoolean("success", false)) {
                    JSONArray body = response.optJSONArray("body");
                    if (!JSONUtils.isEmptyArray(body)) {
                        // Replaces the field before initCompanyViews runs, so the grid adapter and
                        // click handler see this new list; the view work is posted because it
                        // touches the layout.
                        mEnterpriseType = EnterpriseType.decoding(body);
                        if (mEnterpriseType != null && mEnterpriseType.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initCompanyViews();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    private void loadData() {
        // Shows the refresh indicator, then fetches the model's current page in replace mode.
        mRecyclerView.autoRefresh();
        searchEnterpriseInformation(mListModel.getCurrentPage(), false);
    }

    private void refreshData() {
        // Restarts from the first page in replace mode.
        searchEnterpriseInformation(mListModel.getFirstPage(), false);
    }

    private void pullLoadData() {
        // Fetches the page after the current one in append mode.
        searchEnterpriseInformation(mListModel.getNextPage(), true);
    }

    /**
     * isPullToRefresh set to true means append (load-more); false means replace the list with this
     * page.
     */
    private void searchEnterpriseInformation(int page, final boolean isPullToRefresh) {
        CustomHttpClient.searchEnterpriseInfomation(LOG_TAG, page, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search enterprise infomation error....", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                // A false success flag leaves the list unchanged; only onFinish then runs.
                if (response.optBoolean("success", false)) {
                    JSONArray body = response.optJSONArray("body");
                    if (!JSONUtils.isEmptyArray(body)) {
                        // total is the size of this page's body, not a count from the server; it
                        // is only used in replace mode.
                        int total = body.length();
                        ArrayList<EnterpriseInformation> informations = EnterpriseInformation.decoding(body);
                        ArrayList<ItemObject> items = new ArrayList<>();
                        for (EnterpriseInformation information: informations) {
                            // Each post is wrapped with item type -1 by every caller in this file.
                            items.add(new ItemObject(-1, information));
                        }
                        updateEnterpriseInformationListData(total, items, isPullToRefresh);
                        // Hides the empty-result message whenever a page has data.
                        updateNoSearchTv(false);
                    } else if (!isPullToRefresh) {
                        // An empty first page or refresh empties the list; an empty load-more
                        // page only ends loading.
                        updateNoSearchTv(true);
                        updateEnterpriseInformationListData(0, new ArrayList<ItemObject>(), false);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Ends the refresh state and picks the list mode from whether the model now holds
                // data.
                onRefreshComplete();
            }
        });
    }

    private void updateEnterpriseInformationListData(final int total, final ArrayList<ItemObject> list, final boolean isPullToRefresh) {
        // The model changes on the main thread, in the same turn as the notify that follows it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPullToRefresh) {
                    // Read before addAll, so it reflects the list without the new items; the
                    // insert notify starts there and spans list.size() rows, e.g. a start of 10
                    // with 5 new posts notifies positions 10 to 14.
                    int start = mAdapter.getValidStart();
                    mListModel.addAll(list);
                    onEnterpriseInformationDataChanged(start, list.size());
                } else {
                    // initData replaces the model's contents with this page and its total.
                    mListModel.initData(total, list);
                    onEnterpriseInformationDataChanged();
                }
                MyLog.i(LOG_TAG, "updateListData");
            }
        });
    }

    private void onEnterpriseInformationDataChanged(final int positionStart, final int itemCount) {
        // runOnUiThread runs the action at once when already on the main thread, so when called
        // from the update runnable the notify follows the model change directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        });
    }

    private void onEnterpriseInformationDataChanged() {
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
                // With data, both pull-down and load-more are enabled; an empty model allows only
                // pull-from-start, so load-more can't fire on an empty list.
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
     * Shows or hides the empty-result message on the main thread.
     */
    private void updateNoSearchTv(boolean isNoSearch) {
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

    private void initCompanyViews() {
        GridView gridView = (GridView) findViewById(R.id.gridView);
        // The adapter keeps a reference to the current mEnterpriseType list.
        CompanyAdapter adapter = new CompanyAdapter(this, mEnterpriseType);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type id is turned into a String by concatenation and passed with the type's
                // name to the company list screen.
                IntentBuilder.startCompanyListActivity(UnionActivity.this ,  mEnterpriseType.get(position).getTypeId() + "" , mEnterpriseType.get(position).getName());
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels all requests tagged with LOG_TAG, which covers both the type and the paged
        // searches, before the activity is torn down.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }

    /**
     * Wraps one post for the recycler adapter; itemType is -1 for every item built in this file.
     */
    class ItemObject {
        int itemType = -1;
        EnterpriseInformation information;

        public ItemObject(int itemType, EnterpriseInformation information) {
            this.itemType = itemType;
            this.information = information;
        }
    }

    /**
     * Grid adapter with one text cell per enterprise type; it reuses recycled cells through a
     * ViewHolder kept in the view tag.
     */
    private class CompanyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<EnterpriseType> mEnterpriseType;

        public CompanyAdapter(Context context, ArrayList<EnterpriseType> enterpriseTypes) {
            mEnterpriseType = enterpriseTypes;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mEnterpriseType.size();
        }

        @Override
        public Object getItem(int position) {
            return mEnterpriseType.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CompanyAdapter.ViewHolder viewHolder;
            // A new cell is inflated only when no recycled view is offered; otherwise the holder
            // is read back from the tag set here.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.union_company_item, null);
                viewHolder = new ViewHolder();
                viewHolder.companyViewTv = (TextView) convertView.findViewById(R.id.companyViewTv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CompanyAdapter.ViewHolder) convertView.getTag();
            }
            viewHolder.companyViewTv.setText(mEnterpriseType.get(position).getName());
            return convertView;
        }

        private class ViewHolder {
            TextView companyViewTv;
        }
    }
}
