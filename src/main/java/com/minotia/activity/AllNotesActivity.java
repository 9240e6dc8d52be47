/*
 * Shows the user's note tags as a grid of cards with an image, an HTML-stripped summary and the
 * tag name, and opens the notes screen on a tap or from the add menu. Three entry points feed one
 * loader: initData and onReload use the model's current page, pull-to-refresh uses the first page,
 * and load-more uses the next page with append set. loadNetworkData decodes the response body
 * array into NotesTag objects and hands them to updateListData, which either appends them to
 * mListModel or replaces its contents before notifying the adapter. onRefreshComplete then sets
 * the list's pull mode from whether any data exists, and a NotesSummaryEvent for a saved note
 * triggers a fresh reload.
 */
package com.minotia.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.recyclerview.CustomRecyclerView;
import com.lannoro.lib.recyclerview.GridSpacingItemDecoration;
import com.lannoro.lib.recyclerview.adapter.CustomRecyclerAdapter;
import com.lannoro.lib.recyclerview.adapter.RecyclerViewHolder;
import com.minotia.R;
import com.minotia.activity.lib.ActivityOptions;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.NotesTag;
import com.minotia.bean.lib.BaseListModel;
import com.minotia.event.NotesSummaryEvent;
import com.minotia.imageloader.CustomImageLoadingListener;
import com.minotia.log.MyLog;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of note tags with pull-to-refresh and load-more. It reloads when a note save is announced.
 */
public class AllNotesActivity extends CustomActivity {

    private CustomRecyclerView mRecyclerView;
    private CustomRecyclerAdapter<NotesTag> mAdapter;
    private BaseListModel<NotesTag> mListModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Event-bus support is requested in the activity options, as onEventMainThread below
        // subscribes to NotesSummaryEvent.
        super.onCreate(savedInstanceState, ActivityOptions.build().supportEventBus(true));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_all_notes, true);
        setToolbarTitle(getString(R.string.note_all_notes));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // The add action opens the notes screen with an empty string, where a tapped card
            // passes its tag's content instead.
            IntentBuilder.startMyNotesActivity(this, "");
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
        loadData();
    }

    private void initRecyclerView() {
        mRecyclerView = (CustomRecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setOnMoreListener(new CustomRecyclerView.OnMoreListener() {
            @Override
            public void onLoadMore() {
                pullLoadData();
            }
        });
        mRecyclerView.setRefreshListener(new CustomRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        mListModel = new BaseListModel<>();
        // The adapter is built on the model's data list, and updateListData changes that list only
        // through mListModel before notifying the adapter.
        mAdapter = new CustomRecyclerAdapter<NotesTag>(this, R.layout.all_notes_list_item, mListModel.getData()) {
            @Override
            public void convert(RecyclerViewHolder holder, int position, NotesTag tag) {
                mImageLoader.loadImage(ImageBuilder.getImageUrl("notes", tag.key), holder.getImageView(R.id.notesIv), new CustomImageLoadingListener(holder.getView(R.id.image_progress)));
                // strip HTML tags from the note content for the summary
                String reg_match_tag = "<[^>]*>";
                // For example "<p>Buy <b>milk</b></p>" becomes "Buy milk".
                String summary = tag.getContent().replaceAll(reg_match_tag, "");
                // Stripped summaries longer than 60 characters show only their first 50. A
                // 75-character summary shows characters 0 to 49.
                if (summary.length() > 60) {
                    holder.setText(R.id.summaryTv, summary.substring(0, 50));
                } else {
                    holder.setText(R.id.summaryTv, summary);
                }
                holder.setText(R.id.tagTypeTv, tag.getName());
            }
        };
        mAdapter.setOnItemClickListener(new CustomRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder, int position) {
                NotesTag notesTag = mAdapter.getItem(position);
                // A null item at the tapped position is ignored.
                if (notesTag != null) {
                    IntentBuilder.startMyNotesActivity(mContext, notesTag.getContent());
                }
            }
        });

        // One span count serves both the grid layout manager and the spacing decoration, so the
        // columns and the gaps line up.
        int spanCount = getResources().getInteger(R.integer.notes_spanCount);
        int space = getResources().getDimensionPixelSize(R.dimen.dp_10);

        mRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, space) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onReload() {
        loadData();
    }

    /**
     * The initial load and reload request the model's current page, refreshData the first page and
     * pullLoadData the next page; only the last of these appends.
     */
    private void loadData() {
        loadNetworkData(mListModel.getCurrentPage(), false);
    }

    private void refreshData() {
        loadNetworkData(mListModel.getFirstPage(), false);
    }

    private void pullLoadData() {
        loadNetworkData(mListModel.getNextPage(), true);
    }

    /**
     * The user's tags with their summaries come in one list (searchTag has no page).
     */
    private void loadNetworkData(int page, final boolean isPullToRefresh) {
        CustomHttpClient.searchTag(LOG_TAG, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search tag error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "search tag response " + response.toString());
                JSONArray body = response.optJSONArray("body");
                // A response without success or without a body array leaves the list as it is, and
                // onFinish still ends the refresh.
                if (response.optBoolean("success", false) && body != null) {
                    try {
                        ArrayList<NotesTag> tags = new ArrayList<>();
                        for (int i = 0; i < body.length(); i++) {
                            NotesTag tag = new NotesTag();
                            tag.decoding(body.getJSONObject(i));
                            tags.add(tag);
                        }
                        // Because the whole list arrives at once, the total recorded in the model
                        // is the count of decoded tags.
                        updateListData(tags.size(), tags, isPullToRefresh);
                    } catch (JSONException e) {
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

    private void updateListData(final int total, final ArrayList<NotesTag> tags, final boolean isPullToRefresh) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isPullToRefresh is true only on the load-more path, so the new tags are appended
                // there.
                if (isPullToRefresh) {
                    // The start is read before addAll so the insertion notice covers just the new
                    // rows; with start 8 and 4 new tags, positions 8 to 11 are announced.
                    int start = mAdapter.getValidStart();
                    mListModel.addAll(tags);
                    onDataChanged(start, tags.size());
                } else {
                    // Refresh and initial load replace the model's contents with the new total and
                    // tags, then redraw every item.
                    mListModel.initData(total, tags);
                    onDataChanged();
                }
            }
        });
    }

    private void onDataChanged(final int positionStart, final int itemCount) {
        // runOnUiThread runs the notification at once when already on the UI thread, as it is when
        // updateListData calls it.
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
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With data present, both pull directions are enabled so load-more can fetch
                // further; an empty list only allows pulling from the start to retry.
                if (mListModel.isExistData()) {
                    mRecyclerView.setMode(CustomRecyclerView.Mode.BOTH);
                } else {
                    mRecyclerView.setMode(CustomRecyclerView.Mode.PULL_FROM_START);
                }
                // Called from onFinish, this ends the refresh or load-more indicator the list
                // started.
                mRecyclerView.onRefreshComplete();
            }
        });
    }

    @Subscribe
    public void onEventMainThread(NotesSummaryEvent event) {
        // Null events and events that are not a note save are ignored. A saved summary is
        // fetched again.
        if (event != null && event.isSaveNote) {
            refreshData();
        }
    }

    @Override
    protected void onDestroy() {
        // Requests sent with LOG_TAG are cancelled by that tag before the activity is torn down.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }
}
