/*
 * Binds Notes into list rows with an optional image, a summary, a tag type and an edit time.
 * getView inflates a row and stores its views in a ViewHolder only when no convertView is given,
 * and otherwise reuses the recycled row. The note's image path and text fields are then read and
 * applied to that row.
 */
package com.minotia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.lib.imageloader.ImageLoader;
import com.minotia.R;
import com.minotia.bean.Notes;
import com.minotia.imageloader.CustomImageLoadingListener;

import java.util.List;

public class NotesAdapter extends BaseAdapter {

	private ImageLoader mImageLoader;
	/**
	 * Used directly by getCount and getItem, so it must not be null.
	 */
	private List<Notes> notesList;
	private LayoutInflater mInflater;

	public NotesAdapter(Context context, List<Notes> list, ImageLoader imageLoader) {
		this.notesList = list;
		this.mImageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);
	}

	public void setNotes(Notes notes) {

	}

	@Override
	public int getCount() {
		return notesList.size();
	}

	@Override
	public Object getItem(int position) {
		return notesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// view is the returned row, either newly inflated or the recycled convertView.
		View view = null;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// A null parent means the row's own layout params are not applied from the list at
			// inflation.
			view = mInflater.inflate(R.layout.all_notes_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.notesIv = (ImageView) view.findViewById(R.id.notesIv);
			viewHolder.imageProgress = view.findViewById(R.id.image_progress);
			viewHolder.summaryTv = (TextView) view.findViewById(R.id.summaryTv);
			viewHolder.tagTypeTv = (TextView) view.findViewById(R.id.tagTypeTv);
			viewHolder.editTimeTv = (TextView) view.findViewById(R.id.editTimeTv);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		// Every field is read from the same note at this position; an empty or null value takes
		// the else branches below.
		String path = notesList.get(position).getImagePath();
		String content = notesList.get(position).getContent();
		String type = notesList.get(position).getTagType();
		String time = notesList.get(position).getTime();

		if (!TextUtils.isEmpty(path)) {
			// The row's progress view goes to the listener, so it can follow this load.
			mImageLoader.loadImage(path, viewHolder.notesIv, new CustomImageLoadingListener(viewHolder.imageProgress));
		} else {
			// An empty load replaces a recycled row's picture, and any load still running for it.
			mImageLoader.loadImage("", viewHolder.notesIv);
		}
		// A recycled row is emptied where this note has no value.
		if (!TextUtils.isEmpty(content)) {
			viewHolder.summaryTv.setText(content);
		} else {
			viewHolder.summaryTv.setText("");
		}
		if (!TextUtils.isEmpty(type)) {
			viewHolder.tagTypeTv.setText(type);
		} else {
			viewHolder.tagTypeTv.setText("");
		}
		if (!TextUtils.isEmpty(time)) {
			viewHolder.editTimeTv.setText(time);
		} else {
			viewHolder.editTimeTv.setText("");
		}
		return view;
	}

	/**
	 * Holds the row's views in the inflated view's tag, so that recycled rows skip the lookups.
	 */
	class ViewHolder {
		ImageView notesIv;
		View imageProgress;
		TextView summaryTv; // 笔记摘要
		TextView tagTypeTv; // 标签类型
		TextView editTimeTv; // 编辑时间

	}

}
