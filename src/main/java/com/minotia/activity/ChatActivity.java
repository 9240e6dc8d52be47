/*
 * Shows a chat screen: a list of SystemComment rows drawn by the inner ChatAdapter, and a send
 * button that shows the typed text as a toast. Each row is a server row or a client row, chosen by
 * whether the comment has a parent comment; the adapter applies that same test to its view type
 * and to the layout it inflates, so recycled rows match their data. initViews creates the image
 * loader before building the adapter, which keeps the loader it is handed.
 */
package com.minotia.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoro.lib.imageloader.ImageLoader;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.bean.Comment;
import com.minotia.bean.SystemComment;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends CustomActivity {

    private ListView mListView;
    private EditText messageEditText;
    private TextView sendBtn;

    /**
     * Handed to the adapter when it is built; the adapter treats null as no rows.
     */
    private List<SystemComment> comments;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_chat, true);
        setToolbarTitle(getString(R.string.personal_chat_title));
    }

    @Override
    protected void initViews() {
        // Must be set before initListView, which passes mImageLoader to the adapter.
        mImageLoader = new ImageLoader(this, R.mipmap.ic_launcher);
        messageEditText = (EditText) findViewById(R.id.messageEditText);
        sendBtn = (TextView) findViewById(R.id.sendBtn);

        initListener();
        initListView();
    }

    private void initListener() {
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so leading and trailing spaces do not show in the toast.
                showToast(messageEditText.getText().toString().trim());
            }
        });
    }

    private void initListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView = (ListView) findViewById(R.id.listView);
                mListView.setAdapter(new ChatAdapter(mContext, comments, mImageLoader));
            }
        });
    }

    private class ChatAdapter extends BaseAdapter {

        // 根据消息类型设置消息ViewType
        private static final int SERVER = 0;
        private static final int CLIENT = 1;

        private List<SystemComment>   comments;
        private ImageLoader           mImageLoader;
        private LayoutInflater        mInflater;

        public ChatAdapter(Context context, List<SystemComment> comments, ImageLoader imageLoader) {
            this.comments = comments;
            this.mImageLoader = imageLoader;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Copies the given rows into the adapter's own list, creating it if needed; a null
         * argument changes nothing. Clearing first makes the shown list equal the argument instead
         * of growing.
         */
        public void updateListView(List<SystemComment> comments) {
            if (comments != null) {
                if (this.comments == null) {
                    this.comments = new ArrayList<SystemComment>();
                }

                this.comments.clear();
                this.comments.addAll(comments);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (comments != null) {
                // Must agree with the layout choice in getView, or ListView could hand a
                // server-row view back for a client row.
                return comments.get(position).getParentComment() == null ? SERVER : CLIENT;
            }
            // Only reached when comments is null, and then getCount is 0, so ListView asks about
            // no rows.
            return CLIENT;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return comments != null ? comments.size() : 0;
        }

        @Override
        public Comment getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ChatViewHolder holder;

            Comment comment = getItem(position);
            // Inflates only when there is no view to reuse; a reused convertView already has the
            // right layout because getItemViewType keeps the two kinds in separate recycle pools.
            if (convertView == null) {
                if (comment.getParentComment() == null) {
                    convertView = mInflater.inflate(R.layout.chat_server_item, null);
                } else {
                    convertView = mInflater.inflate(R.layout.chat_client_item, null);
                }

                holder = new ChatViewHolder();

                holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);

                holder.headPortraitIv = (ImageView) convertView.findViewById(R.id.headPortraitIv);

                holder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);

                // The holder kept in the tag spares repeated findViewById calls when this row is
                // recycled.
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }

            if (position != 0) {
                comments.get(position - 1).getCommentTime();
                comment.getCommentTime();
            }

            holder.timeTv.setText(comment.getCommentTime());

            // The same default avatar drawable is given for both drawable arguments.
            mImageLoader.loadImage(comment.getUserDetail().getHeadPortrait(),
                    holder.headPortraitIv,
                    R.drawable.mine_icon_def_nor,
                    R.drawable.mine_icon_def_nor);

            holder.contentTv.setText(comment.getComment());

            return convertView;
        }

        /**
         * 聊天界面消息ViewHolder
         */
        private class ChatViewHolder {
            TextView timeTv;
            ImageView headPortraitIv;
            TextView contentTv;
        }
    }
}
