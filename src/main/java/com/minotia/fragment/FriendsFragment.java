/*
 * Shows the user's friends as a list sorted by index letter, under a header row with the friend
 * count, a derived personal index and a badge for pending friend requests. init builds the header,
 * list and side bar, then loadData fetches friends. A successful response replaces userDetails,
 * sorts it, hands it to FriendsAdapter and refreshes the saved count and header numbers. List
 * clicks, deletes and side-bar jumps all index into userDetails, offset by the one header row.
 * Network callbacks post view changes through runOnUiThread, and EventBus friend and login events
 * trigger reloads or a reset.
 */
package com.minotia.fragment;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.activity.IntentBuilder;
import com.minotia.activity.SharedPreferencesManager;
import com.minotia.adapter.FriendsAdapter;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.FriendsVerifyMessageValue;
import com.minotia.bean.UserDetail;
import com.minotia.event.FriendsEvent;
import com.minotia.event.LoginEvent;
import com.minotia.fragment.lib.CustomFragment;
import com.minotia.log.MyLog;
import com.minotia.ui.SideBar;
import com.minotia.util.DialogUtils;
import com.minotia.util.JSONUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsFragment extends CustomFragment {

	@Bind(R.id.listView)
	ListView mListView;
	@Bind(R.id.characterTv)
	TextView characterTv;
	@Bind(R.id.sideBar)
	SideBar mSideBar;

	private View mListViewHeader;
	private TextView friendsNumberTv;
	private TextView personalIndexTv;
	private TextView newFriendsTv;
	private FriendsAdapter mAdapter;
	/**
	 * Friends in display order, replaced wholesale by each successful load; a ListView position
	 * minus one indexes into it.
	 */
	private List<UserDetail> userDetails;

	public FriendsFragment() {
		super(R.layout.fragment_friends, true, true);
	}

	@Override
	protected void init() {
		super.init();
		setHasOptionsMenu(true);
		// A guest still runs the rest of init, including the friends request; the dialog only
		// offers the login screen.
		if (!SharedPreferencesManager.isLogined(mActivity)) {
			showLoginDialog();
		}
		// Must exist before initListView builds the adapter on it, and the header must be inflated
		// before it is added.
		userDetails = new ArrayList<UserDetail>();
		initListViewHeader();
		initListView();
		initSideBar();
		loadData();
	}	

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from another screen rechecks pending requests.
		loadNewFriendsData();
	}

	private void loadData() {
		showLoadingView();
		CustomHttpClient.loadFriends(LOG_TAG, new JSONObjectCallback() {
			
			@Override
			public void onError(Throwable throwable) {
				MyLog.e(LOG_TAG, "search friends error...", throwable);
			}
			
			@Override
			public void onResponse(JSONObject response) {
				MyLog.e(LOG_TAG, "search friends response " + response.toString());
				System.out.println("search friends response " + response.toString());
				// Only a success flag plus a non-empty body.userDetails array changes anything; an
				// empty array keeps the old list, count and index.
				if (response.optBoolean("success", false)) {
					JSONObject jsonObject = response.optJSONObject("body");
					if (jsonObject != null) {
						JSONArray jsonArray = jsonObject.optJSONArray("userDetails");
						if (!JSONUtils.isEmptyArray(jsonArray)) {
							userDetails = UserDetail.decoding(jsonArray);
							// Sorting comes before onDataChanged so the adapter receives the list
							// already in the order that click offsets use.
							sortFriends();
							// 更新数据
							onDataChanged();
							// 保存好友数量
							saveFriendsNumber();
							// 更新好友数
							updateNumber();
							// 更新个人指数
							updateIndex();
						}
					}
				}
			}
			
			@Override
			public void onFinish() {
				// onError only logs, so a failed load leaves the previous list on screen.
				hideLoadingView();
			}
		});
	}
	
	private void loadNewFriendsData() {
		CustomHttpClient.findFriendsVerifyMessages(LOG_TAG, SharedPreferencesManager.getUserDetailId(mActivity), 
				new JSONObjectCallback() {
					
					@Override
					public void onError(Throwable throwable) {
						MyLog.e(LOG_TAG, "find friends verify message error...", throwable);
					}
					
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("find friends verify message response " + response.toString());
						if (response.optBoolean("success")) {
							JSONArray body = response.optJSONArray("body");
							if (!JSONUtils.isEmptyArray(body)) {
								ArrayList<FriendsVerifyMessageValue> values = FriendsVerifyMessageValue.decoding(body);
								if (values != null && !values.isEmpty()) {
									for (FriendsVerifyMessageValue value : values) {
										// The first message still APPROVING shows the badge and
										// returns; this callback never hides the badge, only a
										// click on the new-friends row does.
										if (value.getMessage().getStatus().equals("APPROVING")) {
											updateHasNewFriendsView(true);
											return;
										}
									}
								}
							}
						}
					}
				});
	}
	
	private void initListViewHeader() {
		mListViewHeader = LayoutInflater.from(mActivity).inflate(R.layout.fragment_friends_header, null, false);
		View myFavoriteLayout = mListViewHeader.findViewById(R.id.myFavoriteLayout);
		View myAttentionLayout = mListViewHeader.findViewById(R.id.myAttentionLayout);
		View attentionMeLayout = mListViewHeader.findViewById(R.id.attentionMeLayout);
		friendsNumberTv = (TextView) mListViewHeader.findViewById(R.id.friendsNumberTv);
		personalIndexTv = (TextView) mListViewHeader.findViewById(R.id.personalIndexTv);
		newFriendsTv = (TextView) mListViewHeader.findViewById(R.id.newFriendsTv);
		
		// Each header row asks guests to log in instead of navigating.
		myFavoriteLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!SharedPreferencesManager.isLogined(mActivity)) {
					showLoginDialog();
				} else {
					IntentBuilder.startNewFriendsActivity(mActivity);
					// Opening the new-friends screen clears the badge at once.
					updateHasNewFriendsView(false);
				}
			}
		});
		
		myAttentionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!SharedPreferencesManager.isLogined(mActivity)) {
					showLoginDialog();
				} else {
					IntentBuilder.startMyAttentionActivity(mActivity);
				}
			}
		});
		
		attentionMeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!SharedPreferencesManager.isLogined(mActivity)) {
					showLoginDialog();
				} else {
					IntentBuilder.startAttentionMeActivity(mActivity);
				}
			}
		});
	}

	private void initListView() {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The header is added before setAdapter and marked not selectable, so it takes
				// position 0 and friends start at 1.
				mListView.addHeaderView(mListViewHeader, null, false);
				mAdapter = new FriendsAdapter(mActivity, userDetails, mImageLoader);
				mListView.setAdapter(mAdapter);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View view, int position, long id) {
				// Subtract the header: tapping the first friend gives position 1 and index 0.
				UserDetail userDetail = userDetails.get(position - 1);
				if (userDetail != null) {
					IntentBuilder.startFriendsDetailAcivity(mActivity, userDetail);
				}
			}

		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> av, View view, final int position, long id) {
				UserDetail userDetail = userDetails.get(position - 1);
				System.out.println("user = " + userDetail.getUserDetailId());
				DialogUtils.showConfirmDialog(mActivity, "是否删除该好友?", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The index is read again when the user confirms, from whatever
						// userDetails holds at that moment.
						deleteFriends(userDetails.get(position - 1).getUserDetailId(), position - 1);
					}
				});
				// Returning true consumes the long press so no item click follows it.
				return true;
			}

		});
	}

	/**
	 * position is already a userDetails index, with the header subtracted.
	 */
	private void deleteFriends(Long userDetailId, final int position) {
		showProgressDialog();
		CustomHttpClient.deleteFriend(LOG_TAG, userDetailId, new JSONObjectCallback() {
			
			@Override
			public void onError(Throwable throwable) {
				MyLog.e(LOG_TAG, "delete friend error...", throwable);
			}
			
			@Override
			public void onResponse(JSONObject response) {
				MyLog.e(LOG_TAG, "delete friend response " + response.toString());
				System.out.println("delete friend response " + response.toString());
				// A delete counts only when both success and a boolean body are true.
				if (response.optBoolean("success", false) && response.optBoolean("body", false)) {
					showToast("删除成功!");
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The adapter and userDetails both drop the same index, then the saved
							// count and header numbers are recomputed from the shorter list.
							mAdapter.remove(position);
							userDetails.remove(position);
							saveFriendsNumber();
							// 更新好友数
							updateNumber();
							// 更新个人指数
							updateIndex();
						}
					});
				}
			}
			
			@Override
			public void onFinish() {
				hideProgressDialog();
			}
		});
	}

	private void initSideBar() {
		mSideBar.setTextView(characterTv);
		 //设置右侧触摸监听
        mSideBar.setOnSelectChangeListener(new SideBar.OnSelectChangeListener() {
            @Override
            public void onSelectChange(String letter) {
            	if (userDetails != null && userDetails.size() > 0) {
					//该字母首次出现的位置
					int ascii = letter.charAt(0);
            		// The letter's character code is looked up, for example "B" gives 66; a result
            		// of -1 moves nothing.
            		int position = mAdapter.getPositionForAscii(ascii);
                    if(position != -1){
                    	// Adding the header count turns the adapter position into a ListView
                    	// position.
                    	mListView.setSelection(position + mListView.getHeaderViewsCount());
                    }
            	}
            }
        });
	}

	private void showLoginDialog() {
		DialogUtils.showConfirmDialog(mActivity, "当前处于访客模式或未登录，请先登录!", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				IntentBuilder.startLoginActivity(mActivity);
			}
		});
	}	

	@Subscribe
	public void onEventMainThread(FriendsEvent event) {
		// Only additions reload; an event with isAdd false is ignored.
		if (event != null && event.isAdd) {
			loadData();
		}
	}
	
	@Subscribe
	public void onEventMainThread(LoginEvent event) {
		if (event != null) {
			// Logging in reloads; logging out zeroes both header numbers and empties the adapter.
			if (event.loginStatus) {
				loadData();
			} else {
				friendsNumberTv.setText(String.valueOf(0));
				personalIndexTv.setText(String.valueOf(0));
				mAdapter.clear();
			}
		}
	}
	
	private void onDataChanged() {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Passes the newly assigned list, since the adapter was built on the list that
				// existed when initListView ran.
				mAdapter.updateListView(userDetails);
			}
		});
	}

	private void sortFriends() {
		if (userDetails != null && userDetails.size() > 0) {
			Collections.sort(userDetails, new Comparator<UserDetail>() {

				@Override
				public int compare(UserDetail o1, UserDetail o2) { // #在后
					// Equal headers give 0, and Collections.sort is stable, so they keep decoded
					// order; "#" goes after everything, and the rest compare as strings, so "#",
					// "B", "A" sorts to A, B, #.
					if (o1.getHeader().equals(o2.getHeader())) {
						return 0;
					} else if (o1.getHeader().equals("#")) {
						return 1;
					} else if (o2.getHeader().equals("#")) {
						return -1;
					}
					return o1.getHeader().compareTo(o2.getHeader());
				}
			});
		}
	}
	
	private void saveFriendsNumber() {
		// Stores the current size, so it must run after userDetails is replaced or trimmed.
		SharedPreferencesManager.saveFriendsNumber(mActivity, userDetails.size());
	}
	
	private void updateNumber() {
		// Posted to the UI thread because loadData calls it from the HTTP callback.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (userDetails != null) {
					friendsNumberTv.setText(String.valueOf(userDetails.size()));
				}
			}
		});		
	}
	
	private void updateIndex() {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (userDetails != null) {
					// The cast applies to the product before integer division by 7: 1 friend gives
					// 0, 2 give 543/7 = 77, 3 give 1086/7 = 155; with no friends the result is
					// negative and is raised to 0.
					int index = (int) (518 * Math.sqrt(1.1) * (userDetails.size() - 1)) / 7;
					if (index <= 0) {
						index = 0;
					}
					personalIndexTv.setText(String.valueOf(index));
				}
			}
		});		
	}
	
	private void updateHasNewFriendsView(boolean hasNewFriends) {
		// The badge text is set each time it is shown; hiding uses GONE, so the badge takes no
		// space.
		if (hasNewFriends) {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					newFriendsTv.setText("new");
					newFriendsTv.setVisibility(View.VISIBLE);
				}
			});
		} else {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					newFriendsTv.setVisibility(View.GONE);
				}
			});
		}
	}
}
