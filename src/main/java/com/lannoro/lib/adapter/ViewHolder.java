package com.lannoro.lib.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Row holder for CustomAdapter: keeps the row view and caches the views looked up in it. It is
 * stored as the row's tag, so a recycled row brings its holder back.
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(View convertView) {
        mConvertView = convertView;
        mConvertView.setTag(this);
    }

    static ViewHolder get(LayoutInflater inflater, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(inflater.inflate(layoutId, parent, false));
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }
}
