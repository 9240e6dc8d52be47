package com.lannoro.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter twin of CustomRecyclerAdapter: inflates mItemLayoutId for every row and leaves filling
 * each row to convert. The list is only read, never changed.
 */
public abstract class CustomAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected final int mItemLayoutId;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;

    public CustomAdapter(Context context, int itemLayoutId, List<T> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItemLayoutId = itemLayoutId;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mInflater, convertView, parent, mItemLayoutId);
        convert(holder, position, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, int position, T item);
}
