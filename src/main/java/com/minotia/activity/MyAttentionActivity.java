/*
 * Shows the users the current user follows as a letter-grouped list, with a side bar for jumping
 * to a letter. initData wires the list and side bar, then loadData fetches the list, sorts it by
 * header with '#' entries last, and hands it to the adapter on the UI thread. Tapping an entry
 * opens that user's detail screen. Long-pressing asks for confirmation and calls cancelAttention,
 * which on success clears the adapter and reloads. The userDetails field is shared by the network
 * callbacks and the click listeners, and requests are tagged with LOG_TAG so onDestroy can cancel
 * them.
 */
package com.minotia.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.adapter.AttentionAdapter;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.ResultValue;
import com.minotia.bean.UserDetail;
import com.minotia.log.MyLog;
import com.minotia.ui.SideBar;
import com.minotia.util.DialogUtils;
import com.minotia.util.JSONUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAttentionActivity extends CustomActivity {

    @Bind(R.id.listView)
    ListView mListView;
    @Bind(R.id.characterTv)
    TextView characterTv;
    @Bind(R.id.sideBar)
    SideBar mSideBar;

    private AttentionAdapter mAdapter;
    /**
     * Replaced as a whole on each successful non-empty load; the adapter is built while this is
     * still null.
     */
    private List<UserDetail> userDetails;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_my_attention, true);
        setToolbarTitle(getString(R.string.friends_my_attention));
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initData() {
        super.initData();
        // The list and side bar are set up before loadData, because the response path and the side
        // bar listener both use mAdapter.
        initListView();
        initSideBar();
        loadData();
    }

    private void initListView() {
        // runOnUiThread runs the block at once on the main thread and posts it otherwise; the item
        // listeners below are set directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter = new AttentionAdapter(mContext, userDetails, mImageLoader);
                mListView.setAdapter(mAdapter);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes userDetails directly, so this relies on the adapter
                // showing rows in the same order as this sorted list.
                UserDetail userDetail = userDetails.get(position);
                if (userDetail != null) {
                    IntentBuilder.startFriendsDetailAcivity(MyAttentionActivity.this, userDetail);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                DialogUtils.showConfirmDialog(MyAttentionActivity.this, "是否取消关注?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The entry is looked up when the user confirms, not when the dialog
                        // opens.
                        UserDetail userDetail = userDetails.get(position);
                        cancelAttention(userDetail.getUserDetailId());
                    }
                });
                // Returning true consumes the long press so a normal click does not also fire.
                return true;
            }
        });
    }

    private void initSideBar() {
        mSideBar.setTextView(characterTv);
        mSideBar.setOnSelectChangeListener(new SideBar.OnSelectChangeListener() {
            @Override
            public void onSelectChange(String letter) {
                // Side bar touches are ignored until data has loaded; a position of -1 from the
                // adapter leaves the list where it is.
                if (userDetails != null && userDetails.size() > 0) {
                    // The letter's first character is passed as its char code, e.g. "B" becomes
                    // 66.
                    int ascii = letter.charAt(0);
                    int position = mAdapter.getPositionForAscii(ascii);
                    if (position != -1) {
                        mListView.setSelection(position);
                    }
                }
            }
        });
    }

    private void loadData() {
        showLoadingView();
        CustomHttpClient.searchMyAttention(LOG_TAG, new JSONObjectCallback() {
            @Override
            public void onError(Throwable e) {
                MyLog.e(LOG_TAG, "search my attention error...", e);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "search my attention response " +response.toString());
                System.out.println("search my attention response " +response.toString());
                // The list changes only when success is true and body is a non-empty array;
                // otherwise userDetails and the adapter keep their previous contents.
                if (response.optBoolean("success", false)) {
                    JSONArray jsonArray = response.optJSONArray("body");
                    if (!JSONUtils.isEmptyArray(jsonArray)) {
                        userDetails = UserDetail.decoding(jsonArray);
                        sortFriends();
                        onDataChanged();
                    }
                }
            }

            @Override
            public void onFinish() {
                // The loading view is hidden here rather than in onResponse or onError.
                hideLoadingView();
            }
        });
    }

    /**
     * Sorts userDetails in place by header: equal headers compare as 0, "#" goes after every other
     * header, and the rest use String.compareTo. Headers B, #, A end up as A, B, #.
     * Collections.sort is stable, so users with the same header keep their server order.
     */
    private void sortFriends() {
        if (userDetails != null && userDetails.size() > 0) {
            Collections.sort(userDetails, new Comparator<UserDetail>() {
                @Override
                public int compare(UserDetail o1, UserDetail o2) {
                    if (o1.getHeader().equals(o2.getHeader())) {
                        return 0;
                    } else if (o1.getHeader().equals("#")) {
                        return 1;
                    } else if (o2.getHeader().equals("#")) {
                        return -1;
                    } else {
                        return o1.getHeader().compareTo(o2.getHeader());
                    }
                }
            });
        }
    }

    /**
     * 取消关注
     */
    private void cancelAttention(Long beCancelAttentionUserDetailId) {
        // The progress dialog shown here is closed in onFinish of the request below.
        showProgressDialog();
        // Sends the logged-in user's id from SharedPreferencesManager together with the id to
        // unfollow.
        CustomHttpClient.deleteAttention(LOG_TAG, SharedPreferencesManager.getUserid(this),
                beCancelAttentionUserDetailId, new JSONObjectCallback() {
            @Override
            public void onError(Throwable e) {
                MyLog.e(LOG_TAG, "delete attention error....", e);
                // The failure dialog is built inside runOnUiThread so it is created on the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showConfirmDialog(MyAttentionActivity.this, "取消关注失败!",
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "delete attention response " +response.toString());
                System.out.println("delete attention response " +response.toString());
                // Both the outer success flag and the decoded body's flag must be true; if either
                // is false, no message appears and the list is left unchanged.
                if (response.optBoolean("success", false)) {
                    ResultValue resultValue = new ResultValue();
                    resultValue.decoding(response.optJSONObject("body"));
                    if (resultValue.isFlag()) { //成功
                        showToast("取消关注成功!");
                        reloadAttention();
                    }
                }
            }

            @Override
            public void onFinish() {
                hideProgressDialog();
            }
        });
    }

    /**
     * Clears the adapter first so the unfollowed user disappears at once, then fetches the list
     * again. If the new response has an empty body, the list stays cleared, because loadData skips
     * empty arrays.
     */
    private void reloadAttention() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.clear();
                loadData();
            }
        });
    }

    private void onDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the freshly sorted list to the adapter on the main thread.
                mAdapter.updateListView(userDetails);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels pending list and unfollow requests tagged with LOG_TAG before the activity is
        // torn down.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }
}
