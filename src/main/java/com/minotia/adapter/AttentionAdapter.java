/*
 * Backs a list view of UserDetail rows grouped by the first character of each header, showing a
 * portrait, a nickname and, on the first row of each group only, the header text. The adapter
 * holds the caller's list by reference, so updateListView and clear edit that shared list in place
 * and then notify the view. getView decides whether to show a row's header by comparing the row's
 * position with the first matching index that getPositionForAscii finds by scanning from the top.
 */
package com.minotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.lib.imageloader.ImageLoader;
import com.minotia.R;
import com.minotia.bean.UserDetail;

import java.util.ArrayList;
import java.util.List;

public class AttentionAdapter extends BaseAdapter {

	/**
	 * The same list object the constructor received, so the caller's list and this adapter's rows
	 * change together; may stay null until updateListView creates one.
	 */
	private List<UserDetail> userDetails;

	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public AttentionAdapter(Context context, List<UserDetail> userDetails, ImageLoader imageLoader) {
		super();
		this.userDetails = userDetails;
		this.mImageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Null data is ignored without a notify; otherwise the held list is created if missing and its
	 * contents become those of data.
	 */
	public void updateListView(List<UserDetail> data) {
		if (data != null) {
			if (userDetails == null) {
				userDetails = new ArrayList<>();
			}
			// The held list itself, edited by the caller, is only notified: clearing it would empty both.
			if (userDetails != data) {
				userDetails.clear();
				userDetails.addAll(data);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * When no list is held this does nothing, not even a notify.
	 */
	public void clear() {
		if (userDetails != null) {
			userDetails.clear();
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so an adapter built with null shows no rows and getView is
		// never called.
		return userDetails != null ? userDetails.size() : 0;
	}

	@Override
	public UserDetail getItem(int position) {
		return userDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView keeps its holder in the tag, so the three findViewById lookups
		// run only when a row is first inflated.
		UserDetail userDetail = userDetails.get(position);

		AttentionViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.attention_list_item, null);
			viewHolder = new AttentionViewHolder();
			viewHolder.headerTv = (TextView) convertView.findViewById(R.id.headerTv);
			viewHolder.headPortraitIv = (ImageView) convertView.findViewById(R.id.headPortraitIv);
			viewHolder.nicknameTv = (TextView) convertView.findViewById(R.id.nicknameTv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AttentionViewHolder) convertView.getTag();
		}

		//获取当前位置首字母的ASCII码
		int section = getAsciiForPosition(position);
		//如果当前位置等于该分类首次出现的位置
		if (position == getPositionForAscii(section)) {
			// Worked example with headers A, A, B: row 0 finds first index 0 and shows A, row 1
			// also finds 0 and is hidden, row 2 finds 2 and shows B; the else branch is needed
			// because a recycled row may still show a header.
			viewHolder.headerTv.setVisibility(View.VISIBLE);
			viewHolder.headerTv.setText(userDetail.getHeader());
		} else {
			viewHolder.headerTv.setVisibility(View.GONE);
		}
		mImageLoader.loadImage(userDetails.get(position).getHeadPortrait(), viewHolder.headPortraitIv, R.drawable.mine_icon_def_nor,
				R.drawable.mine_icon_def_nor);
		viewHolder.nicknameTv.setText(userDetail.getNickname());
		return convertView;
	}

	public int getAsciiForPosition(int position) {
		// Returns the header's first character as an int without changing its case, or -1 when no
		// list is held; an empty header makes charAt throw.
		return userDetails != null ? userDetails.get(position).getHeader().charAt(0) : -1;
	}

	/**
	 * Compares the upper-cased first character of each header, so a row whose header starts with a
	 * lowercase letter finds no match, gets -1 and never shows its header; the scan is linear and
	 * runs once per bound row.
	 */
	public int getPositionForAscii(int ascii) {
		if (userDetails != null) {
			for (int i = 0; i < userDetails.size(); i++) {
				char firstChar = userDetails.get(i).getHeader().toUpperCase().charAt(0);
				if (firstChar == ascii) {
					return i;
				}
			}
		}
		return -1;
	}

	private class AttentionViewHolder {
		TextView headerTv;
		ImageView headPortraitIv;
		TextView nicknameTv;
	}

}
