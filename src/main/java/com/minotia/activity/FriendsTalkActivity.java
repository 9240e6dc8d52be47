package com.minotia.activity;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannoro.lib.adapter.CustomAdapter;
import com.lannoro.lib.adapter.ViewHolder;
import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.recyclerview.CustomRecyclerView;
import com.lannoro.lib.recyclerview.DividerItemDecoration;
import com.lannoro.lib.recyclerview.adapter.CustomRecyclerAdapter;
import com.lannoro.lib.recyclerview.adapter.RecyclerViewHolder;
import com.minotia.R;
import com.minotia.activity.lib.ActivityOptions;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.ArticleDetailValue;
import com.minotia.bean.CommentValue;
import com.minotia.bean.NotesAndCommentsValue;
import com.minotia.bean.NotesComment;
import com.minotia.bean.NotesTipsValue;
import com.minotia.bean.ResultValue;
import com.minotia.bean.UserDetail;
import com.minotia.bean.lib.BaseListModel;
import com.minotia.dialog.CustomCommentDialog;
import com.minotia.event.CancelArticleForwardEvent;
import com.minotia.event.NotesTipsNumberEvent;
import com.minotia.event.PublishTalkEvent;
import com.minotia.imageloader.CustomImageLoadingListener;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;
import com.minotia.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Feed of friends' talks. Each row is either an ARTICLE, which shares an article, or a TALK, which
 * is text and images. Both row types also carry delete, like and comment views.
 */
public class FriendsTalkActivity extends CustomActivity {
	
	@Bind(R.id.unreadMessageLayout)
	View unreadMessageLayout;
	
	@Bind(R.id.unreadMessageNumberTv)
	TextView unreadMessageNumberTv;
	
	@Bind(R.id.recyclerView)
	CustomRecyclerView mRecyclerView;
	
	/**
	 * Row view types. getItemViewType picks TALK when the note has no articleId. A null item falls
	 * through to ARTICLE.
	 */
	private static final int ARTICLE = 1;
	private static final int TALK = 2;
	
	private BaseListModel<NotesAndCommentsValue> mListModel;
    private CustomRecyclerAdapter<NotesAndCommentsValue> mAdapter;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// EventBus support is needed so that onEventMainThread receives PublishTalkEvent.
		super.onCreate(savedInstanceState, ActivityOptions.build().supportEventBus(true));

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_friends_talk, true);
		setToolbarTitle(getString(R.string.note_friends_talk));
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_add) {
            IntentBuilder.startPublishTalkActvity(this);
        }
        return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initViews() {
		super.initViews();
		initRecyclerView();
	}

	@Override
	protected void initData() {
		super.initData();
		// Starts the pull-to-refresh state before the first page and the unread tips are
		// requested.
		mRecyclerView.autoRefresh();
		loadNotesTipsData();
		loadData();
	}
	
	/**
	 * Asks for unread like/comment counts. A decode failure is only printed, and the banner stays
	 * hidden.
	 */
	private void loadNotesTipsData() {
		CustomHttpClient.searchNotesTips(LOG_TAG, new JSONObjectCallback() {
			
			@Override
			public void onResponse(JSONObject response) {
				MyLog.e(LOG_TAG, "search notes tips response " + response.toString());
				System.out.println("search notes tips response " + response.toString());
				if (response.optBoolean("success", false)) {
					NotesTipsValue value;
					try {
						value = new NotesTipsValue();
						value.decoding(response.optJSONObject("body"));
						
						updateMessageView(value);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(Throwable throwable) {
				MyLog.e(LOG_TAG, "search notes tips error...", throwable);
			}
		});
	}
	
	/**
	 * Callbacks may arrive off the UI thread, so the view is touched through runOnUiThread. The
	 * banner is only ever shown here; checkUnreadTalkMessage hides it. Example: 2 likes + 3
	 * comments shows "5".
	 */
	private void updateMessageView(final NotesTipsValue value) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (value.getLikesNumber() + value.getCommentsNumber() > 0) {
					unreadMessageNumberTv.setText(getString(R.string.friends_friends_talk_unread_message, 
							String.valueOf(value.getLikesNumber() + value.getCommentsNumber())));
					unreadMessageLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initRecyclerView() {
		mRecyclerView.setRefreshListener(new CustomRecyclerView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				refreshData();
			}
		});
		
		mRecyclerView.setOnMoreListener(new CustomRecyclerView.OnMoreListener() {
			
			@Override
			public void onLoadMore() {
				pullLoadData();
			}
		});
		
		mListModel = new BaseListModel<NotesAndCommentsValue>();
		// Ids of talks bound without pictures. The list is shared by every row and grows on each
		// such bind, repeats included.
		final List<Long> noPicNoteIds = new ArrayList<>();
		mAdapter = new CustomRecyclerAdapter<NotesAndCommentsValue>(FriendsTalkActivity.this, 
				R.layout.friends_talk_article_item, mListModel.getData()) {
			
			@Override
			public int getItemViewType(int position) {
				NotesAndCommentsValue value = getItem(position);
				return value != null && TextUtils.isEmpty(value.getNotes().getArticleId()) ? TALK : ARTICLE;
			}
			
			@Override
			public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				// TALK rows use the text/image layout. ARTICLE rows use the default layout given
				// to the adapter constructor.
				return viewType == TALK ? new RecyclerViewHolder(LayoutInflater.from(FriendsTalkActivity.this.mContext).inflate(
						R.layout.friends_talk_textimage_item, parent, false)) 
										: super.onCreateViewHolder(parent, viewType);
			}
			
			@Override
			public void convert(RecyclerViewHolder holder, int position, final NotesAndCommentsValue item) {
				int viewType = holder.getItemViewType();
				mImageLoader.loadImage(item.getNotes().getUserDetail().getHeadPortrait(), 
						holder.getImageView(R.id.headPortraitIv), 
						R.drawable.mine_icon_def_nor, R.drawable.mine_icon_def_nor);
				holder.setText(R.id.nicknameTv, item.getNotes().getUserDetail().getNickname());
				holder.setText(R.id.publishTimeTv, item.getNotes().getPublishTime());
				if (viewType == TALK) {
					// Strips HTML tags from the talk text. For example, "<p>Hi<br/></p>" becomes
					// "Hi".
					String regMatchTag = "<[^>]*>";
					String content = item.getNotes().getContent().replaceAll(regMatchTag, "");
					holder.setText(R.id.contentTv, content);
					final GridView gridView = holder.getView(R.id.gridView);
					// Rows are recycled, so both branches set the grid's visibility. Otherwise a
					// row would keep the pictures of the row it last showed.
					if (!item.getImageUrls().isEmpty()) {
						gridView.setVisibility(View.VISIBLE);
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// Here position is the tapped grid cell, not the row. It becomes
								// the pager's start index.
								int length = item.getImageUrls().size();
						        String[] imageUrls = new String[length];
						        for (int i=0; i<length; i++) {
						        	imageUrls[i] = item.getImageUrls().get(i);
						        }
						        IntentBuilder.startImagePagerActivity(FriendsTalkActivity.this.mContext, imageUrls, position);
							}
						});
						// The list is rebuilt on every bind. addImage installs a new grid adapter
						// per URL, so the last adapter holds all of them.
						final List<ImageItem> imageList = new ArrayList<>();
						for (int i = 0; i < item.getImageUrls().size(); i++) {
							FriendsTalkActivity.this.addImage(new ImageItem(item.getImageUrls().get(i)), imageList, gridView);
						} 
					} else {
						gridView.setTag(R.id.tag_no_pic, item.getNotes().getId());
						noPicNoteIds.add(item.getNotes().getId());
						// The id was just added, so contains() is true and the grid is hidden for
						// every talk without images.
						if (noPicNoteIds.size() > 0) {
							long noPicNoteId = (Long) gridView.getTag(R.id.tag_no_pic);
							if (noPicNoteIds.contains(noPicNoteId)) {
								gridView.setVisibility(View.GONE);
							}
						}
					}
				} else if (viewType == ARTICLE) {
					// Only rows with an article id get a title, thumbnail and click-through.
					if (!TextUtils.isEmpty(item.getNotes().getArticleId())) {
						View articleLayout = holder.getView(R.id.articleLayout);
						holder.setText(R.id.titleTv, item.getNotes().getTitle());
						// Uses the first <img> src in the article's HTML as the thumbnail. With no
						// image the result is null, and the image view is left as it was.
						String[] imageUrls = getImageUrl(item.getNotes().getContent());
						if (imageUrls != null) {
							mImageLoader.loadImage(imageUrls[0], holder.getImageView(R.id.image), 
									R.mipmap.ic_launcher, R.mipmap.ic_launcher);
						}
						articleLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Long.valueOf throws NumberFormatException if the article id is
								// not numeric.
								getArticle(Long.valueOf(item.getNotes().getArticleId()));
							}
						});
					}
				}
				// Runs for both view types, so both layouts must contain the delete, like and
				// comment views.
				loadDeleteView(holder, position, item);
				loadLikeView(holder, item);
				loadCommentView(holder, item);
			}
		};
		
		mRecyclerView.setLayoutManager(new LinearLayoutManager(FriendsTalkActivity.this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(FriendsTalkActivity.this));
        mRecyclerView.setAdapter(mAdapter);
	}
	
	/**
	 * Ownership is decided by comparing nicknames, not user ids. Rows are recycled, so the button
	 * is hidden again on others' talks.
	 */
	private void loadDeleteView(RecyclerViewHolder holder, final int position, final NotesAndCommentsValue item) {
		TextView deleteBtn = holder.getView(R.id.deleteBtn);
		boolean own = item.getNotes().getUserDetail().getNickname().equals(SharedPreferencesManager.getNickname(FriendsTalkActivity.this));
		deleteBtn.setVisibility(own ? View.VISIBLE : View.GONE);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.showConfirmDialog(FriendsTalkActivity.this, "是否删除说说?", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Uses the adapter position captured when this row was last bound.
						deleteTalk(item, position);
					}
				});
			}
		});
	}
	
	/**
	 * Deletes a talk. The row is removed only when the body's flag is true. A forwarded article
	 * also posts CancelArticleForwardEvent so other screens can undo the forward.
	 */
	private void deleteTalk(final NotesAndCommentsValue item, final int position) {
		showProgressDialog();
		CustomHttpClient.deleteTalk(LOG_TAG, item.getNotes().getId(), new JSONObjectCallback() {
			
			@Override
			public void onResponse(JSONObject response) {
				MyLog.e(LOG_TAG, "delete talk response " + response.toString());
				System.out.println("delete talk response " + response.toString());
				if (response.optBoolean("success", false)) {
					ResultValue value = new ResultValue();
					value.decoding(response.optJSONObject("body"));
					if (value.isFlag()) {
						showToast("删除成功!");
						if (!TextUtils.isEmpty(item.getNotes().getArticleId())) {
							postEvent(new CancelArticleForwardEvent(item.getNotes().getArticleId()));
						}
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// With one item left, index 0 is removed whatever position was
								// captured.
								if (mListModel.getData().size() == 1) {
									mListModel.getData().remove(0);
								} else {
									mListModel.getData().remove(position);
								}
								// The full refresh rebinds every row, so delete listeners pick up
								// positions shifted by the removal.
								mAdapter.notifyItemRemoved(position);
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				}
			}
			
			@Override
			public void onFinish() {
				// The progress dialog shown before the request is hidden here rather than in
				// onResponse or onError.
				hideProgressDialog();
			}
			
			@Override
			public void onError(Throwable throwable) {
				MyLog.e(LOG_TAG, "delete talk error...", throwable);
			}
		});
	}
	
	/**
	 * The filled icon (addLikeIv) means "liked", and tapping it removes the like. The outline icon
	 * (unLikeIv) adds one.
	 */
	private void loadLikeView(RecyclerViewHolder holder, final NotesAndCommentsValue item) {
		final LinearLayout likeLayout = holder.getView(R.id.likeLayout);
		final View likeAndCommentLine = holder.getView(R.id.likeAndCommentLine);
		final ImageView addLikeIv = holder.getImageView(R.id.addLikeIv);
		final ImageView unLikeIv = holder.getImageView(R.id.unLikeIv);
		
		updateUserLikes(item, likeLayout, likeAndCommentLine);
		
		if (item.isLike()) {
			addLikeIv.setVisibility(View.VISIBLE);
			unLikeIv.setVisibility(View.GONE);
		} else {
			addLikeIv.setVisibility(View.GONE);
			unLikeIv.setVisibility(View.VISIBLE);
		}
		
		addLikeIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeLike(item, addLikeIv, unLikeIv, likeLayout, likeAndCommentLine);
			}
		});
		
		unLikeIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addLike(item, addLikeIv, unLikeIv, likeLayout, likeAndCommentLine);
			}
		});
	}
	
	private void addLike(final NotesAndCommentsValue value, final ImageView addLikeIv, 
			final ImageView unLikeIv,
			final LinearLayout likeLayout,
			final View likeAndCommentLine) {
		// Local state changes only when the server reports success and a true body. On failure the
		// icons stay as they were.
		CustomHttpClient.addNotesLike(LOG_TAG, SharedPreferencesManager.getUserDetailId(FriendsTalkActivity.this), 
				value.getNotes().getId(), new JSONObjectCallback() {
			
			@Override
			public void onResponse(JSONObject response) {
				MyLog.e(LOG_TAG, "add notes like response " + response.toString());
				System.out.println("add notes like response " + response.toString());
				if (response.optBoolean("success", false) && 
						response.optBoolean("body", false)) {
					value.setLike(true);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							addLikeIv.setVisibility(View.VISIBLE);
							unLikeIv.setVisibility(View.GONE);
							
							// The current user's nickname is appended, so the like line can be
							// redrawn without reloading.
							value.getLikes().add(SharedPreferencesManager.getNickname(mContext));
							FriendsTalkActivity.this.updateUserLikes(value, likeLayout, likeAndCommentLine);
						}
					});
				}
			}
			
			@Override
			public void onError(Throwable throwable) {
				MyLog.e(LOG_TAG, "add notes like error...", throwable);
			}
		});
	}
	
	private void removeLike(final NotesAndCommentsValue value, final ImageView addLikeIv, 
			final ImageView unLikeIv,
			final LinearLayout likeLayout,
			final View likeAndCommentLine) {
		CustomHttpClient.removeNotesLike(LOG_TAG, SharedPreferencesManager.getUserDetailId(FriendsTalkActivity.this), 
				value.getNotes().getId(), new JSONObjectCallback() {
			
			@Override
			public void onResponse(JSONObject response) {
				MyLog.e(LOG_TAG, "remove like response " + response.toString());
				System.out.println("remove like response " + response.toString());
				if (response.optBoolean("success", false) && 
						response.optBoolean("body", false)) {
					value.setLike(false);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							addLikeIv.setVisibility(View.GONE);
							unLikeIv.setVisibility(View.VISIBLE);
							
							// Removes the first entry matching the user's nickname. The break is
							// required: removing inside a for-each and continuing would throw
							// ConcurrentModificationException.
							for (String like : value.getLikes()){
								if (like.equals(SharedPreferencesManager.getNickname(mContext))) {
									value.getLikes().remove(like);
									break;
								}
							}
							FriendsTalkActivity.this.updateUserLikes(value, likeLayout, likeAndCommentLine);
						}
					});
				}
			}
			
			@Override
			public void onError(Throwable throwable) {
				MyLog.e(LOG_TAG, "remove like error...", throwable);
			}
		});
	}
	
	/**
	 * Rebuilds the "liked by" line from scratch; removeAllViews keeps repeated calls from stacking
	 * lines. The divider is shown only when there are likes and comments, and hidden when there
	 * are no likes. Example: [A, B, C] gives "A, B, C" with the like icon on the left.
	 */
	private void updateUserLikes(final NotesAndCommentsValue item, LinearLayout likeLayout, View likeAndCommentLine) {
		likeLayout.removeAllViews();
		View likeView = LayoutInflater.from(FriendsTalkActivity.this).inflate(R.layout.item_talk_like, null);
		TextView likeUserTv = (TextView) likeView.findViewById(R.id.likeUserTv);
		List<String> likes = item.getLikes();
		if (likes != null && likes.size() > 0) {
			if (item.getComments() != null && item.getComments().size() > 0) {
				likeAndCommentLine.setVisibility(View.VISIBLE);
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < likes.size(); i++) {
				if (i == 0 && likes.size() > 1) {
					sb.append(likes.get(i)).append(", ");
					// setCompoundDrawables draws using the drawable's own bounds, so they must be
					// set first or the icon does not show.
					Drawable drawable= getResources().getDrawable(R.drawable.text_icon_like_nor);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
					likeUserTv.setCompoundDrawables(drawable, null, null, null);
				} else if (i == 0 && likes.size() == 1) {
					sb.append(likes.get(i));
					Drawable drawable= getResources().getDrawable(R.drawable.text_icon_like_nor);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
					likeUserTv.setCompoundDrawables(drawable, null, null, null);
				} else if (i == likes.size() - 1) {
					sb.append(likes.get(i));
					break;
				} else {
					sb.append(likes.get(i)).append(", ");
				}
			}
			likeUserTv.setText(sb.toString());
			likeLayout.addView(likeView);
		} else {
			likeAndCommentLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Redraws the comment list. Each entry's getParentComment() is the comment shown. With no
	 * target user it renders as "nick: text", otherwise as "nick 回复 target: text". Tapping someone
	 * else's comment opens a reply; long-pressing your own offers deletion.
	 */
	private void loadCommentView(RecyclerViewHolder holder, final NotesAndCommentsValue item) {
		View addCommentBtn = holder.getView(R.id.addCommentBtn);
		final LinearLayout commentLayout = holder.getView(R.id.commentLayout);
		addCommentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAddCommentDialog(item, commentLayout);
			}
		});
		
		List<NotesComment> comments = item.getComments();
		commentLayout.removeAllViews();
		if (comments.size() > 0) {
			for (int i = 0; i < comments.size(); i++) {
				if (comments.get(i).getParentComment().getTargetUserDetail() == null) {
					final View parentCommentView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_reply, null);
					TextView parentCommentTv = (TextView) parentCommentView.findViewById(R.id.commentReplyWriterTv);
					final NotesComment parentNotesComment = comments.get(i).getParentComment();
					parentCommentTv.setText(getCommentText(parentNotesComment.getUserDetail().getNickname(), "", 
							parentNotesComment.getComment()));
					commentLayout.addView(parentCommentView);
					
					parentCommentView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Tapping your own comment does nothing; only others' comments open a
							// reply.
							if (parentNotesComment.getUserDetail().getUserDetailId() != 
									SharedPreferencesManager.getUserDetailId(mContext)) {
								long targetUserDetailId = parentNotesComment.getUserDetail().getUserDetailId();
								long notesId = item.getNotes().getId();
								String targetNickname = parentNotesComment.getUserDetail().getNickname();
								onCommentDialog(targetUserDetailId, notesId, targetNickname, commentLayout);
							}
						}
					});
					
					parentCommentView.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							if (parentNotesComment.getUserDetail().getUserDetailId() == 
									SharedPreferencesManager.getUserDetailId(mContext)) {
								DialogUtils.showConfirmDialog(FriendsTalkActivity.this, "是否删除评论?", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										deleteNotesComment(parentNotesComment.getId(), commentLayout, parentCommentView);
									}
								});
							}
							// Returning true consumes the long press, so a click does not also
							// fire afterwards.
							return true;
						}
					});
				} else {
					final View childCommentView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_reply, null);
					TextView childCommentTv = (TextView) childCommentView.findViewById(R.id.commentReplyWriterTv);
					final NotesComment childNotesComment = comments.get(i).getParentComment();
					if (childNotesComment.getTargetUserDetail() != null) {
						childCommentTv.setText(getCommentText(childNotesComment.getUserDetail().getNickname(), 
								childNotesComment.getTargetUserDetail().getNickname(), 
								childNotesComment.getComment()));
					} else {
						childCommentTv.setText(getCommentText(childNotesComment.getUserDetail().getNickname(), 
								comments.get(0).getParentComment().getUserDetail().getNickname(), 
								childNotesComment.getComment()));
					}
					
					commentLayout.addView(childCommentView);
					
					childCommentView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (childNotesComment.getUserDetail().getUserDetailId() != 
									SharedPreferencesManager.getUserDetailId(mContext)) {
								long targetUserDetailId = childNotesComment.getUserDetail().getUserDetailId();
								long notesId = item.getNotes().getId();
								String targetNickname = childNotesComment.getUserDetail().getNickname();
								onCommentDialog(targetUserDetailId, notesId, targetNickname, commentLayout);
							}
						}
					});
					
					childCommentView.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							if (childNotesComment.getUserDetail().getUserDetailId() == 
									SharedPreferencesManager.getUserDetailId(mContext)) {
								DialogUtils.showConfirmDialog(FriendsTalkActivity.this, "是否删除评论?", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										deleteNotesComment(childNotesComment.getId(), commentLayout, childCommentView);
									}
								});
							}
							return true;
						}
					});
				}
			}
		}
	}
	
	/**
	 * Top-level comment on a talk. The empty target name makes addComment draw it in "nick: text"
	 * form.
	 */
	private void showAddCommentDialog(final NotesAndCommentsValue value, final LinearLayout commentLayout) {
		CustomCommentDialog dialog = new CustomCommentDialog(FriendsTalkActivity.this);
		dialog.setOnOperationListener(new CustomCommentDialog.OnOperationListener() {
			
			@Override
			public void sendComment(View v, EditText commentEditText) {
				String content = commentEditText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					showToast("内容不能为空!");
				} else {
					uploadSingleComment(content, value.getNotes().getId(), commentLayout, "");
				}
			}
		});
	}
	
	/**
	 * targetUserDetailId is the tapped comment author's user-detail id and becomes the reply's
	 * target user.
	 */
	private void onCommentDialog(final long targetUserDetailId, final long notesId, final String targetNickname,
			final LinearLayout commentLayout) {
		CustomCommentDialog dialog = new CustomCommentDialog(FriendsTalkActivity.this);
		dialog.setHint("回复" + targetNickname + ".....");
		dialog.setOnOperationListener(new CustomCommentDialog.OnOperationListener() {
			
			@Override
			public void sendComment(View v, EditText commentEditText) {
				String content = commentEditText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					showToast("内容不能为空!");
				} else {
					uploadComment(content, targetUserDetailId, notesId, commentLayout, targetNickname);
				}
			}
		});
	}
	
	/**
	 * Zero parent and target ids mark a comment that is not a reply.
	 */
	private void uploadSingleComment(String content, Long notesId, final LinearLayout commentLayout, 
			final String targetName) {
		CommentValue value = new CommentValue();
		value.setNotesId(notesId);
		value.setUserDetailId(SharedPreferencesManager.getUserDetailId(FriendsTalkActivity.this));
        value.setContent(content);
        value.setParentCommentId(0L);
        value.setTargetUserDetailId(0L);
        uploadNotesComment(value, content, commentLayout, targetName);
	}

	/**
	 * Only the target user is set, so the reply is tied to a person rather than to a specific
	 * comment.
	 */
	private void uploadComment(String content, long targetUserDetailId, long notesId, final LinearLayout commentLayout, 
			final String targetName) {
		CommentValue value = new CommentValue();
		value.setNotesId(notesId);
		value.setUserDetailId(SharedPreferencesManager.getUserDetailId(FriendsTalkActivity.this));
        value.setContent(content);
        value.setTargetUserDetailId(targetUserDetailId);
        uploadNotesComment(value, content, commentLayout, targetName);
	}
	
	/**
	 * On success the comment is appended to the row and to its talk's comments locally instead of
	 * reloading the page, with the server's id of the new comment.
	 */
	private void uploadNotesComment(final CommentValue value, final String content, final LinearLayout commentLayout, 
			final String targetName) {
		showProgressDialog();
		CustomHttpClient.addNotesComment(LOG_TAG, value, new JSONObjectCallback() {
			
			@Override
			public void onResponse(JSONObject response) {
				MyLog.e(LOG_TAG, "add notes comment response " + response.toString());
				if (response.optBoolean("success", false)) {
					final long commentId = response.optJSONObject("body").optLong("id");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							keepComment(value, commentId, content, targetName);
						}
					});
					addComment(commentLayout, content, targetName, commentId);
				}
			}
			
			@Override
			public void onFinish() {
				hideProgressDialog();
			}
			
			@Override
			public void onError(Throwable throwable) {
				MyLog.e(LOG_TAG, "add notes comment error...", throwable);
			}
		});
	}
	
	/**
	 * Puts the new comment into its talk's comments, so that a row bound again draws it with the
	 * rest.
	 */
	private void keepComment(CommentValue value, long commentId, String content, String targetName) {
		NotesComment comment = new NotesComment();
		comment.setId(commentId);
		comment.setComment(content);
		UserDetail writer = new UserDetail();
		writer.setUserDetailId(SharedPreferencesManager.getUserDetailId(mContext));
		writer.setNickname(SharedPreferencesManager.getNickname(mContext));
		comment.setUserDetail(writer);
		if (!TextUtils.isEmpty(targetName)) {
			UserDetail target = new UserDetail();
			target.setUserDetailId(value.getTargetUserDetailId());
			target.setNickname(targetName);
			comment.setTargetUserDetail(target);
		}
		NotesComment entry = new NotesComment();
		entry.setParentComment(comment);
		for (NotesAndCommentsValue item : mListModel.getData()) {
			if (item.getNotes().getId().equals(value.getNotesId())) {
				item.getComments().add(entry);
			}
		}
	}
	
	/**
	 * Views added here have no tap-to-reply listener. Their long-press delete goes to the server
	 * with the new comment's id.
	 */
	private void addComment(final LinearLayout commentLayout, final String content, final String targetName,
			final long commentId) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (TextUtils.isEmpty(targetName)) {
					final View parentCommentView = LayoutInflater.
							from(mContext).inflate(R.layout.item_comment_reply, null);
					TextView parentCommentTv = (TextView) parentCommentView.findViewById(R.id.commentReplyWriterTv);
					parentCommentTv.setText(getCommentText(SharedPreferencesManager.getNickname(mContext), 
							"", content));
					commentLayout.addView(parentCommentView);
					
					parentCommentView.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							DialogUtils.showConfirmDialog(FriendsTalkActivity.this, "是否删除评论?", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									deleteNotesComment(commentId, commentLayout, parentCommentView);
								}
							});
							return true;
						}
					});
				} else {
					final View childCommentView = LayoutInflater.
							from(mContext).inflate(R.layout.item_comment_reply, null);
					TextView childCommentTv = (TextView) childCommentView.findViewById(R.id.commentReplyWriterTv);
					childCommentTv.setText(getCommentText(SharedPreferencesManager.getNickname(mContext), 
							targetName, content));
					commentLayout.addView(childCommentView);
					
					childCommentView.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							DialogUtils.showConfirmDialog(FriendsTalkActivity.this, "是否删除评论?", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									deleteNotesComment(commentId, commentLayout, childCommentView);
								}
							});
							return true;
						}
					});
				}
			}
		});
	}
	
	/**
	 * The comment view, and the comment in its talk's comments, are removed only after the server
	 * reports success.
	 */
	private void deleteNotesComment(final long commentId, final LinearLayout commentLayout, 
			final View commentView) {
		showProgressDialog();
		CustomHttpClient.deleteNotesComment(LOG_TAG, commentId, new JSONObjectCallback() {
			
			@Override
			public void onResponse(JSONObject response) {
				MyLog.e(LOG_TAG, "delete notes comment response " + response.toString());
				if (response.optBoolean("success", false)) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Already on the UI thread here, so the second runOnUiThread inside
							// deleteComment runs immediately.
							for (NotesAndCommentsValue item : mListModel.getData()) {
								for (int i = item.getComments().size() - 1; i >= 0; i--) {
									if (item.getComments().get(i).getParentComment().getId() == commentId) {
										item.getComments().remove(i);
									}
								}
							}
							deleteComment(commentLayout, commentView);
						}
					});
				}
			}
			
			@Override
			public void onFinish() {
				hideProgressDialog();
			}
			
			@Override
			public void onError(Throwable throwable) {
				MyLog.e(LOG_TAG, "delete notes comment error...", throwable);
			}
		});
	}
	
	private void deleteComment(final LinearLayout commentLayout, final View commentView) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				commentLayout.removeView(commentView);
			}
		});
	}

	@Override
	protected void onReload() {
		loadData();
	}
	
	/**
	 * Reloads the current page and replaces the list contents.
	 */
	private void loadData() {
		loadNetworkData(mListModel.getCurrentPage(), false);
	}
	
	private void refreshData() {
		loadNetworkData(mListModel.getFirstPage(), false);
	}
	
	/**
	 * Load-more: fetches the next page and appends it.
	 */
	private void pullLoadData() {
		loadNetworkData(mListModel.getNextPage(), true);
	}
	
	/**
	 * isPullToRefresh true appends to the list; false replaces it.
	 */
	private void loadNetworkData(int page, final boolean isPullToRefresh) {
		CustomHttpClient.searchFriendsNotes(LOG_TAG, page, new JSONObjectCallback() {
			
			@Override
			public void onResponse(JSONObject response) {
				MyLog.e(LOG_TAG, "search friends notes response " + response.toString());
				System.out.println("search friends notes response " + response.toString());
				if (response.optBoolean("success", false)) {
					try {
						JSONArray body = response.optJSONArray("body");
						// An empty or missing body leaves the list untouched. onFinish still ends
						// the refresh spinner.
						if (!JSONUtils.isEmptyArray(body)) {
							int length = body.length();
							ArrayList<NotesAndCommentsValue> values = new ArrayList<>();
							for (int i = 0; i < length; i++) {
								JSONObject jsonObject = body.optJSONObject(i);
								if (jsonObject != null) {
									NotesAndCommentsValue value = new NotesAndCommentsValue();
									value.decoding(jsonObject);
									values.add(value);
								}
							}
							
							// The total is the raw array length, counting skipped null entries.
							// Example: 10 entries with one null give total 10 and 9 values.
							updateListData(length, values, isPullToRefresh);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFinish() {
				onRefreshComplete();
			}
			
			@Override
			public void onError(Throwable throwable) {
				MyLog.e(LOG_TAG, "search friends notes error....", throwable);
			}
		});
	}
	
	private void updateListData(final int total, final ArrayList<NotesAndCommentsValue> list, final boolean isPullToRefresh) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPullToRefresh) {
                	// The start index is read before addAll so the notified range covers the newly
                	// added rows.
                	int start = mAdapter.getValidStart();
                    mListModel.addAll(list);
                    onDataChanged(start, list.size());
                } else {
                    mListModel.initData(total, list);
                    onDataChanged();
                }
            }
        });
        MyLog.i(LOG_TAG, "updateListData");
    }

    private void onDataChanged(final int positionStart, final int itemCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	mAdapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        });
    }
    
    private void onDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onRefreshComplete() {
        MyLog.i(LOG_TAG, "onRefreshComplete");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Load-more is enabled only once some data exists. Otherwise only pull-from-start
                // is allowed.
                if (mListModel.isExistData()) {
                    mRecyclerView.setMode(CustomRecyclerView.Mode.BOTH);
                } else {
                    mRecyclerView.setMode(CustomRecyclerView.Mode.PULL_FROM_START);
                }
                mRecyclerView.onRefreshComplete();
            }
        });
    }
	
	private void getArticle(Long articleId) {
		CustomHttpClient.searchArticleById(LOG_TAG, articleId, new JSONObjectCallback() {
			
			@Override
			public void onResponse(JSONObject response) {
				MyLog.e(LOG_TAG, "search article by id response " + response.toString());
				System.out.println("search article by id response " + response.toString());
				if (response.optBoolean("success", false)) {
					ArticleDetailValue value;
					try {
						value = new ArticleDetailValue();
						value.decoding(response.optJSONObject("body"));
						if (value.getArticle() != null) {
							IntentBuilder.startArticleDetailActivity(FriendsTalkActivity.this, value.getArticle());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(Throwable throwable) {
				MyLog.e(LOG_TAG, "search article by id error...", throwable);
			}
		});
	}
	
	
	/**
	 * Builds the coloured comment line. " 回复 " is 4 chars (space, two characters, space), so the
	 * target name starts at nickname.length() + 4. Example: "Amy" replying to "Bob" colours 0–3
	 * and 7–10 in "Amy 回复 Bob: …".
	 */
	private SpannableStringBuilder getCommentText(String nickname, String targetNickname, String comment) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (TextUtils.isEmpty(targetNickname)) {
			builder.append(nickname).setSpan(new ForegroundColorSpan(getNicknameColor()), 0, nickname.length(),
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(": ");
			builder.append(comment);
		} else {
			builder.append(nickname).setSpan(new ForegroundColorSpan(getNicknameColor()), 0, nickname.length(),
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(" 回复 ");
			builder.append(targetNickname).setSpan(new ForegroundColorSpan(getNicknameColor()), 
					nickname.length() + 4, nickname.length() + 4 + targetNickname.length(),
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(": ");
			builder.append(comment);
		}
		return builder;
	}
	
	private int getNicknameColor() {
        return ContextCompat.getColor(mContext, R.color.nickname_color);
    }
	
	/**
	 * Returns the src of every <img> in the HTML, or null when there is none. URLs are joined with
	 * commas and split again, so a URL containing a comma comes back in pieces. Example: <img
	 * src="a.png"> gives ["a.png"].
	 */
	private String[] getImageUrl(String content) {
		String joinedUrls = "";
		String[] images = null;
		String img = "";
		Pattern p_image;
		Matcher m_image;
		// The greedy .* can let one match span several <img> tags on a line. The inner loop still
		// collects every src inside that match.
		String regEx_img = "(<img.*src\\s*=\\s*(.*?)[^>]*?>)";
		p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
		m_image = p_image.matcher(content);
		while (m_image.find()) {
			img = m_image.group();
			Matcher m = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)").matcher(img);
			while (m.find()) {
				String url = m.group(1);
				if ("".equals(joinedUrls)) {
					joinedUrls = url;
				} else {
					joinedUrls = joinedUrls + "," + url;
				}
			}
		}
		if (!"".equals(joinedUrls)) {
			images = joinedUrls.split(",");
		}
		return images;
	}

    /**
     * Both branches append at the end. Every call replaces the grid's adapter with one over the
     * whole list so far.
     */
    private void addImage(ImageItem item, List<ImageItem> imageList, GridView gridView) {
        if (item != null) {
        	if (imageList.isEmpty()) {
        		imageList.add(item);
        	} else {
        		imageList.add(imageList.size(), item);
        	}
            updateGridView(imageList, gridView);
        }
    }
    
    /**
     * One grid cell: a single image URL.
     */
    private class ImageItem {
        public String imageUrl;

        public ImageItem(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
    
    private void updateGridView(final List<ImageItem> imageList, GridView gridView) {
    	CustomAdapter<ImageItem> imageAdapter = 
    			new CustomAdapter<FriendsTalkActivity.ImageItem>(mContext, R.layout.friends_talk_image_item, imageList) {

			@Override
			public void convert(ViewHolder holder, int position,
					ImageItem item) {
				// Cells with an empty URL skip loading and keep whatever the recycled image view
				// shows.
				if (!TextUtils.isEmpty(item.imageUrl)) {
            		mImageLoader.loadImage(item.imageUrl, holder.getImageView(R.id.image), 
                			new CustomImageLoadingListener(holder.getView(R.id.image_progress)));
    			}
			}
		};
        gridView.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
    }
    
    /**
     * Opens the unread-message list and posts NotesTipsNumberEvent(true). The banner is hidden
     * until the next tips load shows it again.
     */
    @OnClick(R.id.unreadMessageLayout)
    public void checkUnreadTalkMessage() {
    	IntentBuilder.startUnreadTalkMessageActivity(this);
    	postEvent(new NotesTipsNumberEvent(true));
    	unreadMessageLayout.setVisibility(View.GONE);
    }
    
    @Subscribe
	public void onEventMainThread(PublishTalkEvent event) {
		// A published talk reloads the first page, replacing the list.
		if (event != null && event.isPublish) {
			refreshData();
		}
	}
    
    @Override
    public void onDestroy() {
    	// Cancels pending requests tagged LOG_TAG, the tag every CustomHttpClient call here
    	// passes, before the activity is torn down.
    	OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }
}
