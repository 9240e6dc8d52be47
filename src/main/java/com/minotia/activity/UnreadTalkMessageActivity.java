package com.minotia.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.recyclerview.DividerItemDecoration;
import com.lannoro.lib.recyclerview.adapter.CustomRecyclerAdapter;
import com.lannoro.lib.recyclerview.adapter.RecyclerViewHolder;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.LikeNotes;
import com.minotia.bean.Notes;
import com.minotia.bean.NotesComment;
import com.minotia.bean.NotesTipsValue;
import com.minotia.bean.UserDetail;
import com.minotia.log.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Unread comments and likes on the user's talks (searchNotesTips). Once they are shown, the
 * server is told they were read (checkNotesTips).
 */
public class UnreadTalkMessageActivity extends CustomActivity {

	private RecyclerView mRecyclerView;
	private View emptyTv;

	/**
	 * Comments first, then likes; each item is a NotesComment or a LikeNotes.
	 */
	private List<Object> mMessages = new ArrayList<>();
	private CustomRecyclerAdapter<Object> mAdapter;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_unread_talk_message, true);
		setToolbarTitle(getString(R.string.note_unread_message));
	}

	@Override
	protected void initViews() {
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		emptyTv = findViewById(R.id.emptyTv);

		mAdapter = new CustomRecyclerAdapter<Object>(this, R.layout.unread_talk_message_item, mMessages) {

			@Override
			public void convert(RecyclerViewHolder holder, int position, Object item) {
				UserDetail userDetail;
				Notes notes;
				if (item instanceof NotesComment) {
					NotesComment comment = (NotesComment) item;
					userDetail = comment.getUserDetail();
					notes = comment.getNotes();
					holder.setText(R.id.contentTv, comment.getComment());
					holder.setText(R.id.timeTv, comment.getCommentTime());
				} else {
					LikeNotes like = (LikeNotes) item;
					userDetail = like.getUserDetail();
					notes = like.getNotes();
					holder.setText(R.id.contentTv, "赞了你的说说");
					holder.setText(R.id.timeTv, "");
				}
				mImageLoader.loadImage(userDetail == null ? "" : userDetail.getHeadPortrait(),
						holder.getImageView(R.id.headPortraitIv),
						R.drawable.mine_icon_def_nor, R.drawable.mine_icon_def_nor);
				holder.setText(R.id.nicknameTv, userDetail == null ? "" : userDetail.getNickname());
				holder.setText(R.id.notesTv, getNotesText(notes));
			}
		};
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
		super.initData();
		loadData();
	}

	@Override
	protected void onReload() {
		loadData();
	}

	/**
	 * A forwarded article shows its title, a talk its text without HTML tags.
	 */
	private String getNotesText(Notes notes) {
		if (notes == null) {
			return "";
		}
		if (!TextUtils.isEmpty(notes.getArticleId())) {
			return notes.getTitle();
		}
		return notes.getContent() == null ? "" : notes.getContent().replaceAll("<[^>]*>", "");
	}

	private void loadData() {
		showLoadingView();
		CustomHttpClient.searchNotesTips(LOG_TAG, new JSONObjectCallback() {

			@Override
			public void onResponse(JSONObject response) {
				MyLog.e(LOG_TAG, "search notes tips response " + response.toString());
				JSONObject body = response.optJSONObject("body");
				if (response.optBoolean("success", false) && body != null) {
					try {
						NotesTipsValue value = new NotesTipsValue();
						value.decoding(body);
						updateMessageViews(value);
						checkNotesTips();
					} catch (Exception e) {
						e.printStackTrace();
						showErrorView();
					}
				} else {
					showErrorView();
				}
			}

			@Override
			public void onError(Throwable throwable) {
				MyLog.e(LOG_TAG, "search notes tips error...", throwable);
				showErrorView();
			}

			@Override
			public void onFinish() {
				hideLoadingView();
			}
		});
	}

	private void updateMessageViews(final NotesTipsValue value) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mMessages.clear();
				mMessages.addAll(value.getNotesComments());
				mMessages.addAll(value.getLikeNotes());
				mAdapter.notifyDataSetChanged();
				emptyTv.setVisibility(mMessages.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Marks the shown comments and likes as read.
	 */
	private void checkNotesTips() {
		CustomHttpClient.checkNotesTips(LOG_TAG, new JSONObjectCallback() {

			@Override
			public void onResponse(JSONObject response) {
				MyLog.e(LOG_TAG, "check notes tips response " + response.toString());
			}

			@Override
			public void onError(Throwable throwable) {
				MyLog.e(LOG_TAG, "check notes tips error...", throwable);
			}
		});
	}

	@Override
	public void onDestroy() {
		OkHttpUtils.getInstance().cancelTag(LOG_TAG);
		super.onDestroy();
	}
}
