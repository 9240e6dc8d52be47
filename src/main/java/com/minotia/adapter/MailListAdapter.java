/*
 * Binds UserDetail contacts grouped by header initial, each row with a portrait, a nickname, an
 * account name and a selection mark. Selection lives in a SparseBooleanArray keyed by row
 * position: init fills it with false for every row, setItemSelected changes one entry and redraws,
 * and getSelectedItem walks the list to collect the rows that are marked. Since the keys are
 * positions rather than contacts, a selection stays with its index and not with its contact.
 */
package com.minotia.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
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

public class MailListAdapter extends BaseAdapter {

	/**
	 * Kept to format the account name string in getView.
	 */
	private Context mContext;

	private LayoutInflater mInflater;
	private List<UserDetail> userDetails;

	private ImageLoader mImageLoader;

	/**
	 * Row position to selected flag; a missing key reads as false.
	 */
	private SparseBooleanArray mSelectedPositions;

	public MailListAdapter(Context context, List<UserDetail> userDetails, ImageLoader imageLoader) {
		super();
		this.mContext = context;
		this.userDetails = userDetails;
		this.mImageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);

		init();
	}

	/**
	 * Requires a non-null list at construction; the explicit false entries match what
	 * SparseBooleanArray returns for keys it lacks.
	 */
	private void init() {
		mSelectedPositions = new SparseBooleanArray();
		for (int i = 0; i < userDetails.size(); i++) {
			mSelectedPositions.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return userDetails != null ? userDetails.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return userDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserDetail userDetail = userDetails.get(position);

		MailListViewHolder viewHolder;
		// The holder saves the five view lookups for recycled rows.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mail_list_item, null);
			viewHolder = new MailListViewHolder();
			viewHolder.headerTv = (TextView) convertView.findViewById(R.id.headerTv);
			viewHolder.headPortraitIv = (ImageView) convertView.findViewById(R.id.headPortraitIv);
			viewHolder.nicknameTv = (TextView) convertView.findViewById(R.id.nicknameTv);
			viewHolder.realNameTv = (TextView) convertView.findViewById(R.id.realNameTv);
			viewHolder.selectedIv = (ImageView) convertView.findViewById(R.id.selectedIv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MailListViewHolder) convertView.getTag();
		}

		//获取当前位置首字母的ASCII码
		int section = getAsciiForPosition(position);
		//如果当前位置等于该分类首次出现的位置
		if (position == getPositionForAscii(section)) {
			// The header shows only when this row is the first whose upper-cased initial equals
			// its own initial; for A, A, B, rows 0 and 2 show it.
			viewHolder.headerTv.setVisibility(View.VISIBLE);
			viewHolder.headerTv.setText(userDetail.getHeader());
		} else {
			viewHolder.headerTv.setVisibility(View.GONE);
		}
		// A null portrait becomes an empty address, so the loader still replaces any image left on
		// a recycled row.
		mImageLoader.loadImage(userDetail.getHeadPortrait() == null ? "" : userDetail.getHeadPortrait(), viewHolder.headPortraitIv, R.drawable.mine_icon_def_nor,
				R.drawable.mine_icon_def_nor);
		viewHolder.nicknameTv.setText(userDetail.getNickname());
		// The account name; empty when the detail has no user.
		viewHolder.realNameTv.setText(userDetail.getUser() == null ? "" : mContext.getString(R.string.friends_mail_list_name, userDetail.getUser().getUserName()));
		// 显示选择的图标
		if (mSelectedPositions.get(position)) {
			// Visibility is set both ways because a recycled row may still show another position's
			// mark.
			viewHolder.selectedIv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selectedIv.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Accepts any position, including ones beyond the list, and notifies so the mark updates at
	 * once.
	 */
	public void setItemSelected(int position, boolean isChecked) {
		mSelectedPositions.put(position, isChecked);
		this.notifyDataSetChanged();
	}

	public boolean isItemSelected(int position) {
		return mSelectedPositions.get(position);
	}

	/**
	 * Returns a new list in row order; with four rows and positions 1 and 3 marked it returns rows
	 * 1 and 3, and marked keys beyond the list size are never visited.
	 */
	public ArrayList<UserDetail> getSelectedItem() {
		ArrayList<UserDetail> selectedContacts = new ArrayList<>();
		for (int i = 0; i < userDetails.size(); i++) {
			if (isItemSelected(i)) {
				selectedContacts.add(userDetails.get(i));
			}
		}
		return selectedContacts;
	}

	public int getAsciiForPosition(int position) {
		// Unlike getCount, this needs a non-null list; it returns the header's first character as
		// an int, with its case unchanged.
		return userDetails.get(position).getHeader().charAt(0);
	}

	public int getPositionForAscii(int ascii) {
		// Linear scan over the upper-cased initials, returning the first matching index or -1 when
		// none matches.
		for (int i = 0; i < userDetails.size(); i++) {
			char firstChar = userDetails.get(i).getHeader().toUpperCase().charAt(0);
			if (firstChar == ascii) {
				return i;
			}
		}
		return -1;
	}

	private class MailListViewHolder {
		TextView headerTv;
		ImageView headPortraitIv;
		TextView nicknameTv;
		TextView realNameTv;
		ImageView selectedIv;
	}

}
