/*
 * Lists the users who follow the current user, sorted by header letter, with a count header above
 * the list and a side bar that jumps to a letter. initData builds the header, then the list and
 * its click handler, then the side bar, and only then starts the request, so the adapter exists
 * before any response reaches onDataChanged. A successful response is decoded into userDetails,
 * sorted in place, handed to the adapter and counted in the header, with view updates posted to
 * the UI thread. The click handler indexes the same sorted userDetails the adapter was given, so
 * list rows and list entries line up.
 */
package com.minotia.activity;

import android.view.LayoutInflater;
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
import com.minotia.bean.AttentionValue;
import com.minotia.bean.UserDetail;
import com.minotia.log.MyLog;
import com.minotia.ui.SideBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionMeActivity extends CustomActivity {

    @Bind(R.id.listView)
    ListView          mListView;
    @Bind(R.id.characterTv)
    TextView          characterTv;
    @Bind(R.id.sideBar)
    SideBar           mSideBar;
    private AttentionAdapter     mAdapter;
    private View                 mListViewHeader;
    private TextView             userCCountTv;
    /**
     * Null until a successful response, and replaced rather than merged on each one.
     */
    private List<UserDetail>     userDetails;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_attention_me, true);
        setToolbarTitle(getString(R.string.friends_attention_me));
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initData() {
        super.initData();

        initListViewHeader();
        initListView();
        initSideBar();
        loadData();
    }

    private void initListViewHeader() {
        mListViewHeader = LayoutInflater.from(this).inflate(R.layout.attention_me_header, null);
        userCCountTv = (TextView) mListViewHeader.findViewById(R.id.userCCountTv);
    }

    private void initListView() {

        // userDetails is still null here because loadData runs later; the rows arrive through
        // updateListView in onDataChanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter = new AttentionAdapter(mContext, userDetails, mImageLoader);
                // The header takes list position 0, which shifts every user row down by one.
                mListView.addHeaderView(mListViewHeader);
                mListView.setAdapter(mAdapter);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击的是列表头部, 不跳转
                if (position < 1) {
                    return;
                }
                // Subtracts the header: list position 3 is index 2 in userDetails.
                UserDetail friend = userDetails.get(position - 1);
                if (friend != null) {
                    IntentBuilder.startFriendsDetailAcivity(AttentionMeActivity.this, friend);
                }
            }
        });

    }

    private void initSideBar() {
        mSideBar.setTextView(characterTv);
        mSideBar.setOnSelectChangeListener(new SideBar.OnSelectChangeListener() {
            @Override
            public void onSelectChange(String letter) {
                if (userDetails != null && userDetails.size() > 0) {
                    // Only the first character counts: letter "C" gives 67, which the adapter
                    // turns into a data position, or -1 when it finds none.
                    int firstAscii = letter.charAt(0);
                    int position = mAdapter.getPositionForAscii(firstAscii);
                    if (position != -1) { // 更新Ascii不成功, 取消跳转
                        // Adds the header count so data position 0 lands on list position 1.
                        mListView.setSelection(position + mListView.getHeaderViewsCount());
                    }
                }
            }
        });
    }

    private void loadData() {

        showLoadingView();
        CustomHttpClient.searchBeAttention(LOG_TAG, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search be attention error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "search be attention response " + response.toString());
                System.out.println("search be attention response " + response.toString());
                if (response.optBoolean("success", false)) {
                    try {
                        AttentionValue attentionValue = new AttentionValue();
                        // decoding can throw JSONException, which the catch below takes, leaving
                        // the list and the count as they were.
                        attentionValue.decoding(response.optJSONObject("body"));
                        userDetails = attentionValue.getUserDetails();
                        // 重新爱userDetails进行排序
                        sortFriends();
                        // Sorting runs before the adapter is told, so the rows appear already
                        // ordered.
                        onDataChanged();
                        updateUserCCount(attentionValue.getUserCCount());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                hideLoadingView();
            }
        });
    }

    /**
     * Posted so the header text view is changed on the UI thread, whichever thread delivers the
     * response.
     */
    private void updateUserCCount(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userCCountTv.setText(String.valueOf(count));
            }
        });
    }

    // 对好友列表进行排序
    private void sortFriends() {
        if (userDetails != null && userDetails.size() > 0) {
            // Sorts userDetails in place, putting "#" after every other header: headers B, #, A
            // come out A, B, #. Equal headers compare as 0, and since Collections.sort is stable
            // such users keep their response order.
            Collections.sort(userDetails, new Comparator<UserDetail>() {
                @Override
                public int compare(UserDetail lhs, UserDetail rhs) {
                    if (lhs.getHeader().equals(rhs.getHeader())) {
                        return 0;
                    } else if (lhs.getHeader().equals("#")) {
                        return 1;
                    } else if (rhs.getHeader().equals("#")) {
                        return -1;
                    } else {
                        return lhs.getHeader().compareTo(rhs.getHeader());
                    }
                }
            });
        }
    }

    private void onDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.updateListView(userDetails);
            }
        });
    }

    @Override
    public void onDestroy() {
        // 取消网络请求任务
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);

        super.onDestroy();
    }
}
