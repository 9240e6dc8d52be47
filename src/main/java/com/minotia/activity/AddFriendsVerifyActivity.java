/*
 * Lets the user write a verification message and send it as a friend request to the user passed in
 * the intent. initData reads the target UserDetail and closes the screen when it is missing.
 * sendVerifyMessage trims the text and rejects empty input with a toast. Otherwise it posts a
 * FriendsMessageValue built from the content, the signed-in user id and the target's detail id. A
 * response counts as success only when its success flag and its body's ResultValue flag are both
 * true, which leads to the success dialog, and onDestroy cancels requests tagged with LOG_TAG.
 */
package com.minotia.activity;

import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.FriendsMessageValue;
import com.minotia.bean.ResultValue;
import com.minotia.bean.UserDetail;
import com.minotia.dialog.CustomSuccessDialog;
import com.minotia.log.MyLog;

import org.json.JSONObject;

/**
 * Screen for sending a friend-verification message to the user passed in the intent extra
 * "com.minotia.userDetail".
 */
public class AddFriendsVerifyActivity extends CustomActivity {

    @Bind(R.id.messageVerifyEditText)
    EditText messageVerifyEditText;

    private UserDetail userDetail;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_add_friends_verify, true);
        setToolbarTitle(getString(R.string.friends_friend_verify));
    }

    @Override
    protected void initData() {
        userDetail = (UserDetail) getIntent().getExtras().getSerializable("com.minotia.userDetail");
        if (userDetail == null) {
            this.finish();
        }
    }

    @OnClick(R.id.sendVerifyMessageBtn)
    public void sendVerifyMessage() {
        // The progress dialog opens before validation, so the empty-input branch has to hide it
        // itself, while the request path leaves that to onFinish.
        showProgressDialog();
        // Trimming makes a message of only spaces count as empty.
        final String content = messageVerifyEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("\u9a8c\u8bc1\u4fe1\u606f\u4e0d\u80fd\u4e3a\u7a7a!");
            hideProgressDialog();
        } else {
            FriendsMessageValue friendsMessageValue = new FriendsMessageValue();
            friendsMessageValue.setContent(content);
            friendsMessageValue.setSourceUserId(SharedPreferencesManager.getUserid(this));
            friendsMessageValue.setTargetUserDetailId(userDetail.getUserDetailId());
            CustomHttpClient.addFriendsVerifyMessage(LOG_TAG, friendsMessageValue, new JSONObjectCallback() {
                @Override
                public void onError(Throwable e) {
                    MyLog.e(LOG_TAG, "add friends verify message error...", e);
                }

                @Override
                public void onResponse(JSONObject response) {
                    MyLog.e(LOG_TAG, "add friends verify message response " + response.toString());
                    System.out.println("add friends verify message response " + response.toString());
                    // A response such as {"success":true,"body":{...}} passes this check, and the
                    // decoded body must then also report a true flag; any other response changes
                    // nothing on screen.
                    if (response.optBoolean("success", false)) {
                        ResultValue resultValue = new ResultValue();
                        resultValue.decoding(response.optJSONObject("body"));
                        if (resultValue.isFlag()) {
                            // The callback thread is held for 3000 ms before the dialog is posted.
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
        }
    }

    private void showSuccessDialog() {
        // The network callback may run off the main thread, so the dialog is built inside
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomSuccessDialog customSuccessDialog = new CustomSuccessDialog(AddFriendsVerifyActivity.this, 1);
                customSuccessDialog.setSuccessTv(getString(R.string.send_success));
                customSuccessDialog.setOnBackListener(new CustomSuccessDialog.OnBackListener() {
                    @Override
                    public void onBack() {
                        // Going back from the success dialog closes this screen.
                        AddFriendsVerifyActivity.this.finish();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }
}
