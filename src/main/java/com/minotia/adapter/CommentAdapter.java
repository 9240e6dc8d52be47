/*
 * Supplies a list view with one row per comment, each showing the writer's nickname and the
 * comment text. Rows are recycled: a holder caching the row's text view rides in the view's tag,
 * so lookups happen only when a row is first inflated.
 */
package com.minotia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minotia.R;
import com.minotia.bean.NotesComment;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private List<NotesComment> comments;
	private LayoutInflater mInflater;
	
	public CommentAdapter(Context context, List<NotesComment> comments) {
		this.comments = comments;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return this.comments != null ? comments.size() : 0;
	}

	@Override
	public NotesComment getItem(int position) {
		return this.comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_comment_reply, null);
			viewHolder = new CommentViewHolder();
			viewHolder.commentReplyWriteTv = (TextView) convertView.findViewById(R.id.commentReplyWriterTv);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder from the first inflation.
			viewHolder = (CommentViewHolder) convertView.getTag();
		}
		
		NotesComment parentComment = getItem(position);
		// For nickname Ann and comment hi, the row reads Ann: hi.
		String comment = parentComment.getUserDetail().getNickname() + ": " +  parentComment.getComment();
		viewHolder.commentReplyWriteTv.setText(comment);
		
		return convertView;
	}
	
	private class CommentViewHolder {
		TextView commentReplyWriteTv;
	}

}
