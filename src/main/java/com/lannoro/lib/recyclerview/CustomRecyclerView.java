package com.lannoro.lib.recyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A RecyclerView inside a SwipeRefreshLayout. Pulling down fires OnRefreshListener; scrolling up to
 * the last row fires OnMoreListener once and shows a progress bar at the bottom. Both indicators
 * stay until onRefreshComplete.
 */
public class CustomRecyclerView extends FrameLayout {

    /**
     * BOTH: refresh and load more; PULL_FROM_START: refresh only; PULL_FROM_END: load more only.
     */
    public enum Mode {
        BOTH, PULL_FROM_START, PULL_FROM_END
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnMoreListener {
        void onLoadMore();
    }

    private SwipeRefreshLayout mSwipeLayout;
    private RecyclerView mRecyclerView;
    private ProgressBar mMoreProgress;
    // Load more stays off until a caller allows it, as every list starts without data.
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener mRefreshListener;
    private OnMoreListener mMoreListener;
    private boolean mLoadingMore;

    private final Runnable mAutoRefresh = new Runnable() {
        @Override
        public void run() {
            mSwipeLayout.setRefreshing(true);
        }
    };

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRecyclerView = new RecyclerView(context);
        mSwipeLayout = new SwipeRefreshLayout(context);
        mSwipeLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSwipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMoreProgress = new ProgressBar(context);
        mMoreProgress.setVisibility(GONE);
        addView(mMoreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh();
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down the list with nothing more below: the end is reached.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        setMode(mMode);
    }

    private void loadMore() {
        if (mMoreListener == null || mLoadingMore || mSwipeLayout.isRefreshing()
                || mMode == Mode.PULL_FROM_START) {
            return;
        }
        mLoadingMore = true;
        mMoreProgress.setVisibility(VISIBLE);
        mMoreListener.onLoadMore();
    }

    public void setRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnMoreListener(OnMoreListener listener) {
        mMoreListener = listener;
    }

    public void setMode(Mode mode) {
        mMode = mode;
        mSwipeLayout.setEnabled(mode != Mode.PULL_FROM_END);
    }

    /**
     * Shows the refresh indicator only; the caller starts the load itself. Posted, as it is called
     * before the first layout.
     */
    public void autoRefresh() {
        post(mAutoRefresh);
    }

    /**
     * Stops both indicators.
     */
    public void onRefreshComplete() {
        // A load that ends before the posted autoRefresh ran must not leave the indicator on.
        removeCallbacks(mAutoRefresh);
        mSwipeLayout.setRefreshing(false);
        mLoadingMore = false;
        mMoreProgress.setVisibility(GONE);
    }

    /**
     * On the inner list, which takes the touches before this frame would see them.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        mRecyclerView.setOnTouchListener(listener);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }
}
