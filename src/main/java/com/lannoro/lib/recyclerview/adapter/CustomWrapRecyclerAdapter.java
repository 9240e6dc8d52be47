/*
 * Extends the list adapter with header and footer views placed around the items, so adapter
 * positions run headers first, then list items, then footers. getItemViewType splits a position
 * into those three ranges. onCreateViewHolder gives headers and footers an empty FrameLayout
 * holder, and onBindViewHolder either puts the matching view into it or passes the list index to
 * the base binding. setLayoutManager has to be given the RecyclerView's manager for grid and
 * staggered layouts to give headers and footers the full width. Example: 2 headers, 3 items and 1
 * footer give 6 rows, with items at 2 to 4 and the footer at 5.
 */
package com.lannoro.lib.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomWrapRecyclerAdapter<T> extends CustomRecyclerAdapter<T> {

    /**
     * Kind of layout manager seen by setLayoutManager; only the staggered kind changes binding.
     */
    static final int TYPE_MANAGER_OTHER = 0;
    static final int TYPE_MANAGER_LINEAR = 1;
    static final int TYPE_MANAGER_GRID = 2;
    static final int TYPE_MANAGER_STAGGERED_GRID = 3;
    /**
     * View types returned by getItemViewType; onCreateViewHolder treats every type other than
     * TYPE_ITEM as a header or footer.
     */
    public static final int TYPE_HEADER = 11;
    public static final int TYPE_FOOTER = 12;
    public static final int TYPE_ITEM = 13;
    private List<View> mHeaders = new ArrayList<>();
    private List<View> mFooters = new ArrayList<>();
    private RecyclerView.LayoutManager mLayoutManager;
    private int mManagerType;

    public CustomWrapRecyclerAdapter(Context context, int itemLayoutId, List<T> datas) {
        super(context, itemLayoutId, datas);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        // Grid is tested before linear because GridLayoutManager is a subclass of
        // LinearLayoutManager.
        if (mLayoutManager instanceof GridLayoutManager) {
            mManagerType = TYPE_MANAGER_GRID;
            ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(mSpanSizeLookup);
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            mManagerType = TYPE_MANAGER_LINEAR;
        } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            // The full span for headers and footers is set later, at bind, by prepareHeaderFooter.
            mManagerType = TYPE_MANAGER_STAGGERED_GRID;
            ((StaggeredGridLayoutManager) mLayoutManager).setGapStrategy(StaggeredGridLayoutManager
                    .GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        } else {
            mManagerType = TYPE_MANAGER_OTHER;
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerViewHolder holder;
        if (viewType == TYPE_ITEM) {
            holder = super.onCreateViewHolder(parent, viewType);
        } else { /* Header Or Footer. */
            // The holder is a blank container, and which header or footer it shows is decided at
            // bind, so one recycled holder can serve any of them.
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new HeaderFooterViewHolder(frameLayout);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        if (validHeader(position)) {
            View v = mHeaders.get(position);
            prepareHeaderFooter((HeaderFooterViewHolder) holder, v);
        } else if (validFooter(position)) {
            // Footer index: with 2 headers and 3 items, position 5 gives 5 - 3 - 2 = 0.
            View v = mFooters.get(position - mDatas.size() - mHeaders.size());
            prepareHeaderFooter((HeaderFooterViewHolder) holder, v);
        } else {
            // The base binding, getItem and the click listeners all get the list index, not the
            // adapter position.
            int adjustPos = position - getHeaderCount();
            super.onBindViewHolder(holder, adjustPos);
        }
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mDatas.size() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are tested first; after that, a position at or past headers plus items is a
        // footer.
        return validHeader(position) ? TYPE_HEADER : validFooter(position) ? TYPE_FOOTER :
                TYPE_ITEM;
    }

    public void onItemChanged(T obj) {
        int index = mDatas.indexOf(obj);
        if (index != -1) {
            // Shifted by the header count, unlike the base version, since list index 0 sits after
            // the headers.
            notifyItemChanged(mHeaders.size() + index);
        }
    }

    public T getValidItem(int position) {
        // Turns an adapter position into a list index and returns null past the list's end, as
        // getItem does.
        int validPos = position - getHeaderCount();
        return super.getItem(validPos);
    }

    public void onItemChanged(int index) {
        if (index >= 0) {
            notifyItemChanged(mHeaders.size() + index);
        }
    }

    public int getValidStart() {
        // Adapter position of the first footer, equal to the row count when there are no footers.
        return mHeaders.size() + mDatas.size();
    }

    /**
     * Overrides the base method so that the inherited addData and removeData shift their
     * notifications past the headers.
     */
    public int getHeaderCount() {
        return mHeaders.size();
    }

    public int getFooterCount() {
        return mFooters.size();
    }

    public boolean validHeader(int position) {
        return position < mHeaders.size();
    }

    public boolean validFooter(int position) {
        // Also true for any position past the last footer, since there is no upper bound.
        return position >= mHeaders.size() + mDatas.size();
    }

    public void addHeaderView(View header) {
        // A view already added is skipped, so each view appears at most once.
        if (!mHeaders.contains(header)) {
            mHeaders.add(header);
            // The new header is the last of the headers, just before the first list item.
            notifyItemInserted(mHeaders.size() - 1);
        }
    }

    public void removeHeaderView(View header) {
        if (mHeaders.contains(header)) {
            notifyItemRemoved(mHeaders.indexOf(header));
            mHeaders.remove(header);
        }
    }

    public void addFooterView(View footer) {
        if (!mFooters.contains(footer)) {
            mFooters.add(footer);
            // The new footer is the last row: 2 headers, 3 items and now 1 footer give position 5.
            notifyItemInserted(mHeaders.size() + mDatas.size() + mFooters.size() - 1);
        }
    }

    public void removeFooterView(View footer) {
        if (mFooters.contains(footer)) {
            // The footer's index among the footers, offset by the header and item counts.
            notifyItemRemoved(mHeaders.size() + mDatas.size() + mFooters.indexOf(footer));
            mFooters.remove(footer);
        }
    }

    protected void prepareHeaderFooter(HeaderFooterViewHolder holder, View view) {
        if (mManagerType == TYPE_MANAGER_STAGGERED_GRID) {
            // In a staggered grid the holder's root must carry StaggeredGridLayoutManager params
            // with full span so the header or footer crosses all columns.
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager
                    .LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                    .MATCH_PARENT);
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
        }
        // A View can have only one parent, so it is detached from wherever it was, such as another
        // holder, before being added; otherwise addView would throw.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Clears whatever header or footer this recycled holder showed before.
        holder.base.removeAllViews();
        holder.base.addView(view);
    }

    /**
     * Used by GridLayoutManager once setLayoutManager installs it: with 3 spans, header and footer
     * rows take 3 spans and each item takes 1.
     */
    private GridLayoutManager.SpanSizeLookup mSpanSizeLookup = new GridLayoutManager
            .SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            boolean isHeaderOrFooter = validHeader(position) || validFooter(position);
            return isHeaderOrFooter ? getSpanCount() : 1;
        }
    };

    /**
     * Falls back to 1 when the manager is neither kind of grid.
     */
    private int getSpanCount() {
        int spanCount = 1;
        if (mLayoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) mLayoutManager).getSpanCount();
        } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) mLayoutManager).getSpanCount();
        }
        return spanCount;
    }

    class HeaderFooterViewHolder extends RecyclerViewHolder {
        /**
         * The holder's root view itself, cast, into which header and footer views are placed.
         */
        FrameLayout base;

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
            base = (FrameLayout) itemView;
        }
    }

}
