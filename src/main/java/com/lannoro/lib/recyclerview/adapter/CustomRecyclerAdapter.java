/*
 * Adapts a List of items to RecyclerView rows, all inflated from one layout, and leaves subclasses
 * to fill each row through convert. Binding looks up the item by position and calls convert for
 * it. When listeners are set and clickable allows, it also attaches click and long-click handlers
 * that report the holder and the bound position. The list is shared by reference. The add, remove
 * and clear methods edit it and send the matching notify call, with positions shifted by
 * getHeaderCount so that a subclass that puts rows before the list gets correct adapter positions.
 */
package com.lannoro.lib.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class CustomRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    /**
     * Layout resource inflated for every row by onCreateViewHolder.
     */
    protected final int mItemLayoutId;
    /**
     * Never null once constructed, because the constructor throws on a null list. Edits made to it
     * from outside need their own notify call.
     */
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnLongClickListener;

    public CustomRecyclerAdapter(Context context, int itemLayoutId, List<T> datas) {
        mInflater = LayoutInflater.from(context);
        mItemLayoutId = itemLayoutId;
        mDatas = datas;
        // The check comes after the fields are set, so a null list fails construction with
        // IllegalStateException.
        if (mDatas == null) {
            throw new IllegalStateException("Datas is NULL.");
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mOnLongClickListener = listener;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent only supplies layout params, and RecyclerView attaches
        // the row itself.
        return new RecyclerViewHolder(mInflater.inflate(mItemLayoutId,
                parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        // Past the end of the list the item is null, so convert is skipped, but the click
        // listeners below are still set through clickable(null). A row that is not clickable drops
        // the listeners its recycled holder had.
        T item = getItem(position);
        if (item != null) {
            convert(holder, position, item);
        }
        if (mOnItemClickListener != null && clickable(item)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time; when a subclass passes a list
                    // index here, that index is what the listener receives.
                    mOnItemClickListener.onItemClick(holder, position);
                }
            });
        } else if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(null);
        }
        if (mOnLongClickListener != null && clickable(item)) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnLongClickListener.onItemLongClick(holder, position);
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
        } else if (mOnLongClickListener != null) {
            holder.itemView.setOnLongClickListener(null);
        }
    }

    public abstract void convert(RecyclerViewHolder holder, int position, T item);

    /**
     * Per-item switch for the click handlers; it may be called with null for a position past the
     * list.
     */
    public boolean clickable(T item) {
        return true;
    }

    public T getItem(int position) {
        // Example: with 3 items, position 3 gives null instead of an exception, while a negative
        // position still reaches List.get.
        return getDataSize() > position ? mDatas.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return getDataSize();
    }

    private int getDataSize() {
        return mDatas.size();
    }

    /**
     * Rows shown before the list's first item; list index plus this count gives the adapter
     * position.
     */
    public int getHeaderCount() {
        return 0;
    }

    /**
     * Position right after the list's last row; with no header rows it equals the item count.
     */
    public int getValidStart() {
        return mDatas.size();
    }

    public void onItemChanged(T obj) {
        // indexOf matches by equals and takes the first match; the index is not shifted by
        // getHeaderCount here.
        int index = mDatas.indexOf(obj);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    public void onItemChanged(int index) {
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    public void addData(int position, T item) {
        int count = getDataSize();
        // Clamps past-the-end positions to an append: with 3 items, position 7 inserts at 3.
        position = position <= count ? position : count;
        mDatas.add(position, item);
        notifyItemInserted(getHeaderCount() + position);
    }

    public void removeData(int position) {
        // Positions at or past the end are ignored without notifying.
        if (position < getDataSize()) {
            mDatas.remove(position);
            notifyItemRemoved(getHeaderCount() + position);
        }
    }

    public void addData(List<T> datas) {
        // Taken before addAll so that it is the first new row: with 0 headers and 4 items, adding
        // 2 notifies positions 4 and 5.
        int start = getHeaderCount() + mDatas.size();
        mDatas.addAll(datas);
        notifyItemRangeInserted(start, datas.size());
    }

    public void clearData() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerViewHolder holder, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(RecyclerViewHolder holder, int position);
    }

}
