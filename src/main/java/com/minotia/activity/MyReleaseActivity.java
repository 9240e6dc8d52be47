/*
 * Lists the signed-in user's published articles in a paged RecyclerView with pull-to-refresh and
 * load-more. The data comes from the friends-article search call, keyed by the stored user detail
 * id. A refresh asks for the first page and replaces the model's data, while load-more asks for
 * the next page, appends it and notifies only the inserted range. After each list request, the
 * view allows pulling in both directions only when the model holds data. Each row can forward its
 * article and show the new count, or open a delete confirmation. Tapping a row opens the article
 * detail, and the menu's add item opens the template picker.
 */
package com.minotia.activity;

import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.minotia.bean.Article;
import com.minotia.bean.FriendsArticleValue;
import com.minotia.bean.ResultValue;
import com.minotia.bean.lib.BaseListModel;
import com.minotia.event.NumberEvent;
import com.minotia.imageloader.CustomImageLoadingListener;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReleaseActivity extends CustomActivity {
    private CustomRecyclerView mRecyclerView;
    private CustomRecyclerAdapter<Article> mAdapter;
    /**
     * Tracks paging through its current, first and next page values and holds the rows; the
     * adapter is built from its getData().
     */
    private BaseListModel<Article> mListModel;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_my_release, true);
        setToolbarTitle(getString(R.string.personal_release));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // 选择文章模板
            IntentBuilder.startChooseArticleTypeActivity(this);
        }
        return super.onOptionsItemSelected(item);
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

        // loadData asks for the model's current page with append off, so its reply replaces the
        // list rather than adding to it.
        loadData();
    }

    private void initRecyclerView() {
        mRecyclerView = (CustomRecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setRefreshListener(new CustomRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull from the top reloads the first page and replaces all rows.
                refreshData();
            }
        });

        mRecyclerView.setOnMoreListener(new CustomRecyclerView.OnMoreListener() {
            @Override
            public void onLoadMore() {
                // A pull from the bottom asks for the next page and appends its rows.
                pullLoadData();
            }
        });

        mListModel = new BaseListModel<>();
        mAdapter = new CustomRecyclerAdapter<Article>(this, R.layout.my_release_list_item, mListModel.getData()) {

            @Override
            public void convert(RecyclerViewHolder holder, final int position, final Article item) {
                mImageLoader.loadImage(item.getUserDetail().getHeadPortrait(), holder.getImageView(R.id.headPortraitIv),
                        R.drawable.mine_icon_def_nor, R.drawable.mine_icon_def_nor);
                holder.setText(R.id.nicknameTv, item.getUserDetail().getNickname());

                holder.setText(R.id.publishTimeTv, item.getPublishTime());
                holder.setText(R.id.titleTv, item.getTitle());
                // 正则去除<>内的所有字符
                String regMatchTag = "<[^>]*>";
                // Strips every <...> tag from the HTML body before measuring, so markup does not
                // count toward the preview length.
                String content = item.getContent().replaceAll(regMatchTag, "");
                // Text longer than 60 characters is cut to its first 50; for example 61 characters
                // show 50, while 60 show all 60.
                if (content.length() > 60) {
                    // 文章预览只显示前50个字符
                    holder.setText(R.id.contentTv, content.substring(0, 50));
                } else {
                    holder.setText(R.id.contentTv, content);
                }
                holder.setText(R.id.readNumberTv, getString(R.string.infomation_reading, item.getPracticalReadNumber() + " "));
                holder.setText(R.id.expectNumberTv, getString(R.string.infomation_forward, item.getForwardingNumber() + " "));
                holder.setText(R.id.collectionsTv, getString(R.string.infomation_collection, item.getCollections() + " "));
                holder.setText(R.id.commentTv, getString(R.string.infomation_comment, "" + item.getCommentNumber()));
                // The cover image URL is built from the article key; the listener is given the
                // row's progress view.
                mImageLoader.loadImage(ImageBuilder.getImageUrl("article", item.key), holder.getImageView(R.id.image),
                        new CustomImageLoadingListener(holder.getView(R.id.image_progress)));

                TextView forwardBtn = holder.getView(R.id.forwardBtn);
                TextView deleteBtn = holder.getView(R.id.deleteBtn);

                //转发
                forwardBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadForward(item);
                    }
                });

                // 删除
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog();
                    }
                });
            }
        };
        // 列表item点击事件
        mAdapter.setOnItemClickListener(new CustomRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder, int position) {
                Article item = mAdapter.getItem(position);
                // getItem can return null, so the detail page opens only for a real article.
                if (null != item) {
                    // 进入文章详情页
                    IntentBuilder.startArticleDetailActivity(MyReleaseActivity.this, item);
                }
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onReload() {
        // Reload asks for the current page again and replaces the list.
        loadData();
    }

    private void loadData() {
        loadNetworkData(mListModel.getCurrentPage(), false);
    }

    /**
     * 下拉刷新
     */
    private void refreshData() {
        loadNetworkData(mListModel.getFirstPage(), false);
    }

    /**
     * 上拉加载
     */
    private void pullLoadData() {
        // Passing true here makes updateListData append instead of replace.
        loadNetworkData(mListModel.getNextPage(), true);
    }

    private void loadNetworkData(final int page, final boolean isPullToRefresh) {
        // The user's own articles come from the same call as a friend's article list.
        CustomHttpClient.searchFriendsArticle(LOG_TAG, SharedPreferencesManager.getUserDetailId(this), page, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search my article error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response.optBoolean("success", false)) {
                    try {
                        FriendsArticleValue value = new FriendsArticleValue();
                        value.decoding(response.optJSONObject("body"));
                        ArrayList<Article> articles = value.getArticles();
                        // Only a success reply with at least one article changes the model; an
                        // empty page leaves the shown rows as they were.
                        if (articles != null && !articles.isEmpty()) {
                            // The count passed is the number of articles in this reply.
                            updateListData(articles.size(), articles, isPullToRefresh);
                        }
                    } catch (JSONException e) {
                        // A decoding failure is only printed, and the list keeps its old rows.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                onRefreshComplete();
            }
        });
    }

    /**
     * totalCount:指当前所有页面数据总数
     */
    private void updateListData(final int totalCount, final ArrayList<Article> data, final boolean isPullToRefresh) {
        // The model changes on the main thread, in the same turn as the notify that follows it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPullToRefresh) {
                    // The start is read before addAll, so it points where the new rows begin; with
                    // ten rows and ten more, the range inserted starts at that start and spans 10.
                    int start = mAdapter.getValidStart();
                    mListModel.addAll(data);
                    onDataChanged(start, data.size());
                } else {
                    // A refresh or reload resets the model to this page, so the whole list is
                    // redrawn.
                    mListModel.initData(totalCount, data);
                    onDataChanged();
                }
                MyLog.i(LOG_TAG, "updateListData");
            }
        });
    }

    private void onDataChanged(final int positionStart, final int itemCount) {
        // Activity.runOnUiThread runs the action at once when already on the main thread. Called
        // from updateListData's runnable, the notify therefore follows the model change straight
        // away.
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
                // Load-more is offered only once the model holds rows; an empty list allows only
                // the pull from the top.
                if (mListModel.isExistData()) {
                    mRecyclerView.setMode(CustomRecyclerView.Mode.BOTH);
                } else {
                    mRecyclerView.setMode(CustomRecyclerView.Mode.PULL_FROM_START);
                }
                // Ends the spinner whichever mode was chosen.
                mRecyclerView.onRefreshComplete();
            }
        });

    }

    /**
     * Forwards the article as the detail page does, then shows the new forward count on its row.
     */
    private void uploadForward(final Article article) {
        CustomHttpClient.forwardArticle(LOG_TAG, article.getResourceId(), new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "forward article error....", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                // Only a success reply is decoded; an error or a failed reply leaves the row
                // unchanged.
                if (response.optBoolean("success", false)) {
                    final ResultValue resultValue = new ResultValue();
                    resultValue.decoding(response.optJSONObject("body"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The count is written to the same Article object the row was bound
                            // with, on the main thread, and then passed to onItemChanged.
                            article.setForwardingNumber(resultValue.getNumber());
                            mAdapter.onItemChanged(article);
                        }
                    });
                }
            }
        });
    }

    private void showDeleteDialog() {
        // The confirm handler shown here only dismisses the dialog.
        DialogUtils.showConfirmDialog(this, "是否删除文章?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels the requests this activity issued under LOG_TAG before the base teardown runs.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }
}
