/*
 * Shows one user's profile and lets the current user ask to add that user as a friend. initData
 * reads a UserDetail from the intent extras. loadFriends then fetches the friend list, and if the
 * user is already in it, opens the friends detail page and closes this one. Meanwhile
 * initUserDetail fills in the picture, nickname and signature. The add button either sends a
 * friend request at once or, when the user needs verification, opens the verify page; a progress
 * dialog brackets each request, and onDestroy cancels requests tagged with LOG_TAG.
 */
package com.minotia.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.activity.lib.ActivityOptions;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.FriendsMessageValue;
import com.minotia.bean.ResultValue;
import com.minotia.bean.UserDetail;
import com.minotia.dialog.CustomSuccessDialog;
import com.minotia.log.MyLog;
import com.minotia.util.JSONUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFriendsDetailActivity extends CustomActivity {

    private ImageView headPortraitIv;
    private TextView nicknameTv;
    private TextView signatureTv;

    private View addFriendsBtn;

    /**
     * Target user, read from the intent in initData; every later step reads it.
     */
    private UserDetail userDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, ActivityOptions.build().supportButterKnife(true));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_add_friends_detail, true);
        setToolbarTitle(getString(R.string.friends_friend_detail));
    }

    @Override
    protected void initViews() {
        headPortraitIv = (ImageView) findViewById(R.id.headPortraitIv);
        nicknameTv = (TextView) findViewById(R.id.nicknameTv);
        signatureTv = (TextView) findViewById(R.id.signatureTv);
        addFriendsBtn = findViewById(R.id.addFriendsBtn);
        initListener();
    }

    private void initListener() {
        addFriendsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriends();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The UserDetail comes in the intent extras under the key "com.minotia.userDetail".
        userDetail = (UserDetail) getIntent().getExtras().getSerializable("com.minotia.userDetail");
        if (userDetail == null) {
            finish();
        }
        // The friend check is only started here. The views are filled right away, and the check
        // may replace this page later when its response arrives.
        loadFriends();
        initUserDetail();
    }

    private void addFriends() {
        // The dialog is shown before the branch, so the verification branch hides it again at
        // once.
        showProgressDialog();
        if (!userDetail.isNeedVerify()) {
            //不需要验证
            FriendsMessageValue value = new FriendsMessageValue();
            value.setContent("请求添加为好友");
            value.setSourceUserId(SharedPreferencesManager.getUserid(this));
            value.setTargetUserDetailId(userDetail.getUserDetailId());
            CustomHttpClient.addFriendsVerifyMessage(LOG_TAG, value, new JSONObjectCallback() {
                @Override
                public void onError(Throwable throwable) {
                    MyLog.e(LOG_TAG, "add friends verify message error...", throwable);
                }

                @Override
                public void onResponse(JSONObject response) {
                    MyLog.e(LOG_TAG, "add friends verify message response " + response.toString());
                    System.out.println("add friends verify message response " + response.toString());
                    if (response.optBoolean("success", false)) {
                        ResultValue resultValue = new ResultValue();
                        resultValue.decoding(response.optJSONObject("body"));
                        // Only a body whose flag is set counts as success. The three-second sleep
                        // holds the callback's thread before the dialog is posted.
                        if (resultValue.isFlag()) {
                            SystemClock.sleep(3000);
                            showSuccessDialog();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    hideProgressDialog();
                }
            });
        } else {
            //需要验证
            hideProgressDialog();
            // Users who need verification get a separate page, which is given the same UserDetail.
            IntentBuilder.startAddFriendsVerifyActivity(this, userDetail);
        }
    }

    /**
     * 加载好友
     */
    private void loadFriends() {
        showProgressDialog();
        CustomHttpClient.loadFriends(LOG_TAG, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search friends error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "search friends response " + response.toString());
                System.out.println("search friends response " + response.toString());
                if (response.optBoolean("success", false)) {
                    JSONObject jsonObject = response.optJSONObject("body");
                    if (jsonObject != null) {
                        // The friend list is read from body.userDetails; a missing or empty array
                        // leaves this page as it is.
                        JSONArray jsonArray = jsonObject.optJSONArray("userDetails");
                        if (!JSONUtils.isEmptyArray(jsonArray)) {
                            List<UserDetail> userDetails = UserDetail.decoding(jsonArray);
                            // Matching by id. On a match the friends detail page opens in place of
                            // this one.
                            for (UserDetail friend : userDetails) {
                                if (friend.getUserDetailId() == userDetail.getUserDetailId()) {
                                    IntentBuilder.startFriendsDetailAcivity(AddFriendsDetailActivity.this, userDetail);
                                    finish();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                hideProgressDialog();
            }
        });
    }

    private void initUserDetail() {
        // Posted to the UI thread because it touches views; it does nothing when no UserDetail
        // came in.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (userDetail != null) {
                    mImageLoader.loadImage(userDetail.getHeadPortrait(), headPortraitIv, R.drawable.mine_icon_def_nor, R.drawable.mine_icon_def_nor, userDetail.getSignature(true));
                    nicknameTv.setText(userDetail.getNickname());
                    signatureTv.setText(userDetail.getPersonalizedSignature());
                }
            }
        });
    }

    private void showSuccessDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomSuccessDialog customDialog = new CustomSuccessDialog(AddFriendsDetailActivity.this, 1);
                customDialog.setSuccessTv(getString(R.string.send_success));
                // Going back from the success dialog closes this page.
                customDialog.setOnBackListener(new CustomSuccessDialog.OnBackListener() {
                    @Override
                    public void onBack() {
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels requests sent under LOG_TAG, the friend check and the add request, before the
        // activity goes away.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }
}
