/*
 * Binds dropdown text rows and highlights the one at checkItemPosition with red text on the
 * selected background, while every other row gets title-coloured text on white. setCheckItem moves
 * the highlight and redraws the list.
 */
package com.minotia.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.lannoro.lib.adapter.CustomAdapter;
import com.lannoro.lib.adapter.ViewHolder;
import com.minotia.R;

import java.util.List;

public class ListDropDownAdapter extends CustomAdapter<String> {

	/**
	 * Starts at 0, so the first row is highlighted until setCheckItem is called; a position
	 * outside the list highlights no row.
	 */
	private int checkItemPosition = 0;

	public ListDropDownAdapter(Context context, List<String> datas) {
		super(context, R.layout.common_dropdown_item, datas);
	}

	public void setCheckItem(int position) {
		checkItemPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public void convert(ViewHolder holder, int position, String item) {
		TextView textView = holder.getView(R.id.textview);
		textView.setText(item);

		// Both branches set colour and background, because a recycled row may still carry the
		// highlight.
		if (checkItemPosition == position) {
			textView.setTextColor(ContextCompat.getColor(mContext, R.color.red1));
			textView.setBackgroundResource(R.color.dropdown_selected);
		} else {
			textView.setTextColor(ContextCompat.getColor(mContext, R.color.title_textcolor));
			textView.setBackgroundResource(R.color.white);
		}

	}

}
