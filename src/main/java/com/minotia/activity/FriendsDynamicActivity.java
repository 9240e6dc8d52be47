/*
 * Shows a paged, pull-to-refresh list of one user's notes, fetched by the user id passed in the
 * intent. Each page comes from CustomHttpClient.searchUserNotes and is decoded into
 * NotesAndCommentsValue items. The items are stored in mListModel and then the adapter is notified
 * on the UI thread. A note with an empty article id is drawn as a text-and-image "talk" row with
 * an image grid. Any other note is drawn as an article row whose click loads the full article
 * before opening its detail screen.
 */
package com.minotia.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lannoro.lib.adapter.CustomAdapter;
import com.lannoro.lib.adapter.ViewHolder;
import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.recyclerview.CustomRecyclerView;
import com.lannoro.lib.recyclerview.DividerItemDecoration;
import com.lannoro.lib.recyclerview.adapter.CustomRecyclerAdapter;
import com.lannoro.lib.recyclerview.adapter.RecyclerViewHolder;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.ArticleDetailValue;
import com.minotia.bean.NotesAndCommentsValue;
import com.minotia.bean.lib.BaseListModel;
import com.minotia.imageloader.CustomImageLoadingListener;
import com.minotia.log.MyLog;
import com.minotia.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsDynamicActivity extends CustomActivity {

	/**
	 * View type codes returned by getItemViewType; TALK is chosen when the note has an empty
	 * article id, ARTICLE for everything else, including a null item.
	 */
	private static final int ARTICLE = 1;

	private static final int TALK = 2;

	/**
	 * Read from the intent in initData; 0 is the default when the extra is absent and makes the
	 * activity finish.
	 */
	private Long userDetailId;

	private CustomRecyclerView mRecyclerView;

	private CustomRecyclerAdapter<NotesAndCommentsValue> mAdapter;

	/**
	 * Holds the paging state (current, first and next page) and the list the adapter is built
	 * from; every update goes through this model and is followed by an adapter notify call.
	 */
	private BaseListModel<NotesAndCommentsValue> mListModel;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_friends_dynamic, true);
		setToolbarTitle(getString(R.string.friends_friends_dynamic));
	}

	@Override
	protected void initViews() {
		initRecyclerView();
	}

	@Override
	protected void initData() {
		super.initData();
		// A missing extra comes back as 0, which the following check treats as "no user".
		userDetailId = getIntent().getLongExtra(
				"com.minotia.userDetailId", 0);
		if (userDetailId == 0) {
			finish();
		}
		mRecyclerView.autoRefresh();
		// Requests the model's current page and replaces the list with the result.
		loadData();
	}

	private void initRecyclerView() {
		mRecyclerView = (CustomRecyclerView) findViewById(R.id.recyclerView);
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
		mListModel = new BaseListModel<>();
		// Shared by every bind of this adapter and only ever grows: it gathers the id of each
		// imageless note seen so far.
		final List<Long> noPicNoteIds = new ArrayList<>();
		mAdapter = new CustomRecyclerAdapter<NotesAndCommentsValue>(this,
				R.layout.friends_dynamic_article_item, mListModel.getData()) {
			// Example: a note whose getArticleId() is "" gets TALK, while "17" gets ARTICLE.
			public int getItemViewType(int position) {
				NotesAndCommentsValue item = getItem(position);
				if (item != null
						&& TextUtils.isEmpty(item.getNotes().getArticleId())) {
					return TALK;
				} else {
					return ARTICLE;
				}
			};

			public RecyclerViewHolder onCreateViewHolder(ViewGroup parent,
					int viewType) {
				// TALK rows inflate their own layout; ARTICLE rows fall back to the layout given
				// to the constructor.
				if (viewType == TALK) {
					return new RecyclerViewHolder(LayoutInflater.from(
							FriendsDynamicActivity.this.mContext).inflate(
							R.layout.friends_dymaic_textimage_item, parent,
							false));
				} else {
					return super.onCreateViewHolder(parent, viewType);
				}
			};

			public void convert(RecyclerViewHolder holder, int position,
					final NotesAndCommentsValue item) {
				// The holder's type tells which layout was inflated, so only the views of that
				// layout are looked up below.
				int viewType = holder.getItemViewType();
				mImageLoader.loadImage(item.getNotes().getUserDetail()
						.getHeadPortrait(), holder
						.getImageView(R.id.headPortraitIv),
						R.drawable.mine_icon_def_nor,
						R.drawable.mine_icon_def_nor);
				holder.setText(R.id.nicknameTv, item.getNotes()
						.getUserDetail().getNickname());
				holder.setText(R.id.publishTimeTv, item.getNotes()
						.getPublishTime());
				if (viewType == TALK) {
					// Strips every HTML tag from the note text, e.g. "<p>hi <b>you</b></p>"
					// becomes "hi you".
					String regMatchTag = "<[^>]*>";
					String content = item.getNotes().getContent()
							.replaceAll(regMatchTag, "");
					holder.setText(R.id.contentTv, content);
					final GridView gridView = holder.getView(R.id.gridView);
					if (!item.getImageUrls().isEmpty()) {
						// The grid may have been hidden when this recycled view last showed an
						// imageless note, so it is made visible again here.
						gridView.setVisibility(View.VISIBLE);
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Copies the URLs into an array on each click and opens the pager
								// at the tapped cell's position.
								int length = item.getImageUrls().size();
								String[] urls = new String[length];
								for (int i = 0; i < length; i++) {
									urls[i] = item.getImageUrls().get(i);
								}
								IntentBuilder.startImagePagerActivity(
										FriendsDynamicActivity.this.mContext,
										urls, position);
							}
						});
						// A fresh list per bind; addImage appends one URL at a time and rebuilds
						// the grid adapter after each, so three URLs set an adapter three times,
						// the last one holding all three.
						List<ImageItem> imageList = new ArrayList<>();
						for (int i = 0; i < item.getImageUrls().size(); i++) {
							addImage(
									new ImageItem(item.getImageUrls().get(i)),
									imageList, gridView);
						}
					} else {
						// The grid is tagged with this note's id. Because that id is added to
						// noPicNoteIds just below, the grid is hidden for notes without images.
						gridView.setTag(R.id.tag_no_pic, item.getNotes()
								.getId());
						noPicNoteIds.add(item.getNotes().getId());
						if (noPicNoteIds.size() > 0) {
							long id = (Long) gridView
									.getTag(R.id.tag_no_pic);
							if (noPicNoteIds.contains(id)) {
								gridView.setVisibility(View.GONE);
							}
						}
					}
				} else if (viewType == ARTICLE) {
					// The type only says the article id is non-empty when the item is non-null, so
					// the id is checked again before the article views are filled.
					if (!TextUtils.isEmpty(item.getNotes().getArticleId())) {
						View articleLayout = holder
								.getView(R.id.articleLayout);
						holder.setText(R.id.titleTv, item
								.getNotes().getTitle());
						// Only the first img src in the HTML body is shown; a null result means no
						// img tag was found and the image view is left untouched.
						String[] images = getImageUrl(item.getNotes()
								.getContent());
						if (images != null) {
							mImageLoader.loadImage(images[0], holder
									.getImageView(R.id.image),
									R.mipmap.ic_launcher,
									R.mipmap.ic_launcher);
						}
						articleLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Parses the string id with Long.valueOf, so a non-numeric id
								// throws NumberFormatException inside the click.
								getArticle(Long.valueOf(item.getNotes()
										.getArticleId()));
							}
						});
					}
				}
			};
		};
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	protected void onReload() {
		// A reload after an error asks for the current page again, replacing the list.
		loadData();
	}

	private void loadData() {
		loadNetworkData(mListModel.getCurrentPage(), false);
	}

	private void refreshData() {
		// Pull-to-refresh starts over from the first page and replaces the list.
		loadNetworkData(mListModel.getFirstPage(), false);
	}

	private void pullLoadData() {
		// Load-more asks for the next page and appends it.
		loadNetworkData(mListModel.getNextPage(), true);
	}

	/**
	 * Shared by all three load paths; page picks which page is fetched, and isPullToRefresh picks
	 * append (true) or replace (false).
	 */
	private void loadNetworkData(final int page, final boolean isPullToRefresh) {
		CustomHttpClient.searchUserNotes(LOG_TAG, userDetailId, page,
				new JSONObjectCallback() {
					@Override
					public void onError(Throwable error) {
						MyLog.e(LOG_TAG, "search user notes error...", error);
					}

					@Override
					public void onResponse(JSONObject response) {
						MyLog.e(LOG_TAG,
								"search notes article response "
										+ response.toString());
						System.out.println("search notes article response "
								+ response.toString());
						// When success is false, or the body array is empty, the list is left as
						// it was; the refresh indicator is still closed in onFinish.
						if (response.optBoolean("success", false)) {
							try {
								JSONArray results = response
										.optJSONArray("body");
								if (!JSONUtils.isEmptyArray(results)) {
									// length counts every array entry, including null ones skipped
									// below, and is passed on as the total.
									int length = results.length();
									ArrayList<NotesAndCommentsValue> notesList = new ArrayList<>();
									for (int i = 0; i < length; i++) {
										JSONObject result = results
												.optJSONObject(i);
										if (result != null) {
											NotesAndCommentsValue item = new NotesAndCommentsValue();
											item.decoding(result);
											notesList.add(item);
										}
									}
									updateListData(length, notesList,
											isPullToRefresh);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFinish() {
						// Runs once the request ends and resets the refresh indicator and list
						// mode whether the request succeeded or failed.
						onRefreshComplete();
					}
				});
	}

	/**
	 * Switches to the UI thread before touching the model, because the adapter reads the model's
	 * list.
	 */
	private void updateListData(final int total,
			final ArrayList<NotesAndCommentsValue> list, final boolean isPullToRefresh) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isPullToRefresh) {
					// The insert position is taken before addAll; e.g. with 10 rows shown and 5
					// new rows, the range (start, 5) is announced.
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
				// Posted as a separate runnable, so the notify runs after the runnable that
				// changed the model has returned.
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
				// Load-more (BOTH) is offered only once the model holds data; an empty list allows
				// only pull-from-start refresh.
				if (mListModel.isExistData()) {
					mRecyclerView.setMode(CustomRecyclerView.Mode.BOTH);
				} else {
					mRecyclerView.setMode(CustomRecyclerView.Mode.PULL_FROM_START);
				}
				mRecyclerView.onRefreshComplete();
			}
		});
	}

	/**
	 * Fetches the full article for the clicked row and opens its detail screen only when the
	 * response decodes to a non-null article.
	 */
	private void getArticle(final Long articleId) {
		CustomHttpClient.searchArticleById(LOG_TAG, articleId,
				new JSONObjectCallback() {
					@Override
					public void onError(Throwable error) {
						MyLog.e(LOG_TAG, "search article by id error...", error);
					}

					@Override
					public void onResponse(JSONObject response) {
						MyLog.e(LOG_TAG,
								"search article by id response "
										+ response.toString());
						System.out.println("search article by id response "
								+ response.toString());
						if (response.optBoolean("success", false)) {
							try {
								ArticleDetailValue result = new ArticleDetailValue();
								result.decoding(response.optJSONObject("body"));
								if (result.getArticle() != null) {
									IntentBuilder.startArticleDetailActivity(
											FriendsDynamicActivity.this,
											result.getArticle());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	// Collects the src values of all img tags in the HTML content.
	private String[] getImageUrl(String content) {
		// URLs are joined with commas while matching and split once at the end; when nothing
		// matched the method returns null, not an empty array.
		String joinedUrls = "";
		String[] images = null;
		Pattern p_image;
		Matcher m_image;
		// The greedy ".*" can stretch one match across several img tags on the same line, which is
		// why every src inside a match is collected below.
		String regEx_img = "(<img.*src\\s*=\\s*(.*?)[^>]*?>)";
		p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
		m_image = p_image.matcher(content);
		while (m_image.find()) {
			String img = m_image.group();
			// Captures the src value up to a quote, ">" or whitespace; for <img src="a.png"
			// width=1> group 1 is "a.png".
			Matcher m = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)")
					.matcher(img);
			while (m.find()) {
				String url = m.group(1);
				if ("".equals(joinedUrls)) {
					joinedUrls = url;
				} else {
					joinedUrls += "," + url;
				}
			}
		}
		if (!"".equals(joinedUrls)) {
			images = joinedUrls.split(",");
		}
		return images;
	}

	private void addImage(ImageItem item, List<ImageItem> imageList,
			GridView gridView) {
		// A null item is ignored and the grid is not rebuilt; both branches below append to the
		// end of the list.
		if (item != null) {
			if (imageList.isEmpty()) {
				imageList.add(item);
			} else {
				imageList.add(imageList.size(), item);
			}
			updateGridView(imageList, gridView);
		}
	}

	private void updateGridView(List<ImageItem> imageList, GridView gridView) {
		// A new adapter is built over imageList on every call, so the grid always shows the whole
		// current list.
		CustomAdapter<ImageItem> imageAdapter = new CustomAdapter<ImageItem>(
				mContext, R.layout.friends_talk_image_item, imageList) {
			@Override
			public void convert(ViewHolder holder, int position,
					ImageItem item) {
				// Empty URLs are skipped, leaving that cell's image view as inflated.
				if (!TextUtils.isEmpty(item.imageUrl)) {
					mImageLoader.loadImage(item.imageUrl,
							holder.getImageView(R.id.image),
							new CustomImageLoadingListener(holder
									.getView(R.id.image_progress)));
				}
			}

		};
		gridView.setAdapter(imageAdapter);
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		// Cancels pending requests tagged with LOG_TAG, the tag that both requests in this class
		// are sent with.
		OkHttpUtils.getInstance().cancelTag(LOG_TAG);
		super.onDestroy();
	}

	/**
	 * Wraps one image URL for the grid adapter.
	 */
	private class ImageItem {

		public String imageUrl;

		public ImageItem(String imageUrl) {
			this.imageUrl = imageUrl;
		}

	}

}
