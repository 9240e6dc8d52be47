/*
 * Runs a friend search: as the user types, a tappable row echoes the typed text, and tapping it
 * sends the trimmed text to CustomHttpClient.searchFriends. A successful response is decoded into
 * the shared userDetails list, which both the freshly built SearchFriendsAdapter and the
 * item-click handler read by position. After each decoded response the search box is cleared,
 * which through the text watcher hides the row again. UI work from the network callback is posted
 * with runOnUiThread, and requests tagged LOG_TAG are cancelled in onDestroy.
 */
package com.minotia.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoro.lib.imageloader.ImageLoader;
import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.UserDetail;
import com.minotia.bean.UserDetailListValue;
import com.minotia.log.MyLog;

import java.util.List;

import org.json.JSONObject;

public class SearchFriendsActivity extends CustomActivity {

	private ImageView backBtn;
	private EditText searchEditText;
	private View searchItemLayout;
	private TextView searchMessageTv;
	private ListView mListView;
	private List<UserDetail> userDetails;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_search_friends);
		setToolbarTitle(getString(R.string.friends_search));
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchItemLayout = findViewById(R.id.searchItemLayout);
		searchMessageTv = (TextView) findViewById(R.id.searchMessageTv);
		mListView = (ListView) findViewById(R.id.listView);
		
		// The watcher and click listeners need the views looked up above, so they are attached
		// only after every findViewById has run.
		textChangedShowLayout();
		initListener();
	}
	
	private void textChangedShowLayout(){
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The visibility test uses the raw length, but the label shows trimmed text, so
				// typing three spaces shows the row with an empty label.
				if(s.length() > 0){
					searchItemLayout.setVisibility(View.VISIBLE);
					searchMessageTv.setText(searchEditText.getText().toString().trim());
				} else {
					searchItemLayout.setVisibility(View.GONE);
					searchMessageTv.setText("");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void initListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// The list stays hidden until the first search is started from this row; later searches
		// leave it visible.
		searchItemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.setVisibility(View.VISIBLE);
				doSearch();
			}
		});
	}
	
	/**
	 * Shows the progress dialog and sends the trimmed query under LOG_TAG, so onDestroy can cancel
	 * it; onFinish is where the dialog is hidden again.
	 */
	public void doSearch(){
		showProgressDialog();
		
		String criteriaStr = searchEditText.getText().toString().trim();
		CustomHttpClient.searchFriends(LOG_TAG, criteriaStr, new JSONObjectCallback() {
			
			@Override
			public void onError(Throwable throwable) {
				MyLog.e(LOG_TAG, "search friends error...", throwable);
			}
			
			@Override
			public void onResponse(JSONObject response) {
				MyLog.e(LOG_TAG, "search friends response " +response.toString());
				
				System.out.println("search friends response " +response.toString());
				
				try {
					// Anything other than success true with a non-null body object leaves the list
					// and the empty message as they were; exceptions thrown while decoding are
					// only printed.
					if(response.optBoolean("success", false)){
						JSONObject bodyObj = response.optJSONObject("body");
						if(bodyObj != null){
							UserDetailListValue listValue = new UserDetailListValue();
							listValue.decoding(bodyObj);
							userDetails = listValue.getUserDetails();
							
							// An empty result shows the no-result message, but initFriendsList
							// still runs, so the list is given an empty adapter and shows no stale
							// rows.
							if(userDetails.size() == 0){
								updateNoSearchTv(true);
							} else {
								updateNoSearchTv(false);
							}
							
							initFriendsList();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinish() {
				hideProgressDialog();
			}
		});
	}
	
	/**
	 * Both branches clear the search box, which fires the text watcher with zero length and hides
	 * the search row; only the no-result message visibility differs.
	 */
	private void updateNoSearchTv(boolean show){
		if(show){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					searchEditText.setText("");
					findViewById(R.id.noSearchMessageTv).setVisibility(View.VISIBLE);
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					searchEditText.setText("");
					findViewById(R.id.noSearchMessageTv).setVisibility(View.GONE);
				}
			});
		}
	}
	
	private void initFriendsList(){
		// A new adapter is built for each response, wrapping the list just stored in userDetails.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SearchFriendsAdapter adapter = new SearchFriendsAdapter(SearchFriendsActivity.this, userDetails, mImageLoader);
				mListView.setAdapter(adapter);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the activity field rather than the adapter, which works because the
				// adapter was handed the same list object.
				UserDetail userDetail = userDetails.get(position);
				if(userDetail != null){
					IntentBuilder.startAddFriendsDetailActivity(SearchFriendsActivity.this, userDetail);
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Cancels any search still in flight under this activity's tag before the base class tears
		// down.
		OkHttpUtils.getInstance().cancelTag(LOG_TAG);
		super.onDestroy();
	}
	
	private class SearchFriendsAdapter extends BaseAdapter {
		
		private ImageLoader mImageLoader;
		private LayoutInflater mInflater;
		private List<UserDetail> userDetails;
		
		public SearchFriendsAdapter(Context context, List<UserDetail> userDetails, ImageLoader imageLoader) {
			this.userDetails = userDetails;
			this.mImageLoader = imageLoader;
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return userDetails.size();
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
			SearchFriendsViewHolder holder = null;
			
			// Standard holder pattern: a new row is inflated only when no recycled view is
			// offered, and its holder is kept in the view tag for reuse.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.add_friends_list_item, null);
				holder = new SearchFriendsViewHolder();
				holder.headPortraitIv = (ImageView) convertView.findViewById(R.id.headPortraitIv);
				holder.nicknameTv = (TextView) convertView.findViewById(R.id.nicknameTv);
				
				convertView.setTag(holder);
			} else {
				holder = (SearchFriendsViewHolder) convertView.getTag();
			}
			
			// The same default drawable is passed twice, once for while the image loads and once
			// for when loading fails.
			mImageLoader.loadImage(userDetails.get(position).getHeadPortrait(), holder.headPortraitIv, R.drawable.mine_icon_def_nor, R.drawable.mine_icon_def_nor);
			holder.nicknameTv.setText(userDetails.get(position).getNickname());
			
			return convertView;
		}
		
	}
	
	private class SearchFriendsViewHolder {
		ImageView headPortraitIv;
		TextView nicknameTv;
	}

}
