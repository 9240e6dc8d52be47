/*
 * Runs the login screen: it checks that account and password are filled in, sends them, and on an
 * accepted reply fetches the user detail before marking the user logged in. The login reply is a
 * plain string, classified by searching it for error codes. Any other text counts as accepted and
 * leads to getUserDetail. That method stores the detail in CustomApplication and shared
 * preferences, then calls loginSuccess, which posts a LoginEvent and closes the screen. The
 * progress dialog stays up across both requests. Requests share LOG_TAG, so cancelling the dialog
 * or destroying the activity cancels them.
 */
package com.minotia.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.okhttp.callback.StringCallback;
import com.lannoro.lib.util.KeyBoardUtils;
import com.minotia.R;
import com.minotia.activity.lib.ActivityOptions;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.application.CustomApplication;
import com.minotia.bean.UserDetail;
import com.minotia.event.LoginEvent;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;
import com.minotia.util.NetworkUtils;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends CustomActivity {

    private ImageView   closeBtn;           //关闭按钮
    private TextView    toResetPasswordBtn; //忘记密码
    private TextView    toRegisterBtn;      //注册
    /**
     * Trimmed text captured in doLogin and later passed to loginSuccess; isVerify reads the fields
     * into its own locals instead.
     */
    private String      account;            //登录用户名
    private String      password;           //登录密码
    private EditText    accountEditText;    //用户名输入框
    private EditText    passwordEditText;   //密码输入框
    private View        loginBtn;           //登录

    /**
     * Lint expects super.onCreate(Bundle); this calls the base class's two-argument overload
     * instead, with event bus support so that onEventMainThread can receive LoginEvent.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, ActivityOptions.build().supportEventBus(true));
    }

    @Override
    protected void initViews() {
        // Views are looked up by id here, so setContentView must have inflated activity_login
        // before initViews runs.
        accountEditText = (EditText) findViewById(R.id.accountEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is sent only when isVerify finds both fields non-empty.
                if (isVerify()) {
                    doLogin();
                }
            }
        });
        toResetPasswordBtn = (TextView) findViewById(R.id.toResetPasswordBtn);
        toResetPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentBuilder.startActivity(LoginActivity.this, ResetPasswordActivity.class);
            }
        });
        toRegisterBtn = (TextView) findViewById(R.id.toRegisterBtn);
        toRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentBuilder.startRegisterActivity(LoginActivity.this);
            }
        });
        closeBtn = (ImageView) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_login);
    }

    /**
     * Clears both fields after a failed attempt; it is wrapped in runOnUiThread because network
     * callbacks call it.
     */
    private void resetViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                accountEditText.setText("");
                passwordEditText.setText("");
            }
        });
    }

    /**
     * 登录
     */
    private void doLogin() {
        // Hides the keyboard before the progress dialog appears.
        KeyBoardUtils.collapseSoftInput(this);
        // Values are read again rather than reused from isVerify, and kept in fields for
        // loginSuccess.
        account = accountEditText.getText().toString().trim();
        password = passwordEditText.getText().toString().trim();

        //显示登录进度对话框
        showProgressDialog("", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
                // Cancelling the dialog also cancels whichever tagged request, login or user
                // detail, is still running.
                OkHttpUtils.getInstance().cancelTag(LOG_TAG);
            }
        });

        CustomHttpClient.login(LOG_TAG, account, password, new StringCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "login error....", throwable);
                // An error while Wi-Fi or mobile data is connected is shown as a wrong-credentials
                // dialog; with neither connected, a network toast is shown and the dialog hidden.
                if (NetworkUtils.isWIFIConnected(LoginActivity.this)
                        || NetworkUtils.isMobileConnected(LoginActivity.this)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginFailure();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, "网络连接不可用，请检查网络是否正常连接!", Toast.LENGTH_LONG).show();
                            hideProgressDialog();
                        }
                    });
                }
            }

            @Override
            public void onResponse(String response) {
                // Stays false for the three known error cases, which clear the fields and close
                // the dialog; when true the dialog stays up until onFinish of the user detail
                // request.
                boolean isShowProgress = false;
                // The reply is matched by substring in this order, so a reply containing
                // ACCOUNT_LOCKED but not BAD_CREDENTIALS gets the lock message. Text with none of
                // the four codes is taken as success.
                if (response.contains("BAD_CREDENTIALS")) {
                    showToast("登录名或密码错误!");
                } else if (response.contains("ACCOUNT_LOCKED")) {
                    showToast("失败次数过多，账号已被锁定，请重新找回密码!");
                } else if (response.contains("INVALID_CAPTCHA") || response.contains("ACCESS_DENIED")) {
                    showToast("登录失败!");
                } else {
                    isShowProgress = true;
                    getUserDetail();
                }
                if (!isShowProgress) {
                    resetViews();
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserDetail() {
        CustomHttpClient.searchUserDetail(LOG_TAG, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search user detail error....", throwable);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginFailure();
                    }
                });
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "user detail response " + response.toString());
                JSONObject body = response.optJSONObject("body");
                boolean success = response.optBoolean("success", false);
                try {
                    // Only success true with a body object stores anything; otherwise the user
                    // stays on this screen and onFinish hides the dialog.
                    if (success && body != null) {
                        UserDetail userDetail = new UserDetail();
                        userDetail.decoding(body.optJSONObject("userDetail"));
                        CustomApplication.setUserDetail(userDetail);
                        System.out.println("username = " + (userDetail.getUser() != null ? userDetail.getUser().getUserName() : ""));
                        SharedPreferencesManager.saveUserDetailId(LoginActivity.this, userDetail.getUserDetailId());
                        SharedPreferencesManager.savePhone(LoginActivity.this, userDetail.getPhone());
                        SharedPreferencesManager.saveSignature(LoginActivity.this, userDetail.getPersonalizedSignature());
                        // When the nested user is null, the username is saved as empty and the
                        // user id falls back to the user detail id.
                        SharedPreferencesManager.saveUsername(LoginActivity.this, (userDetail.getUser() != null ? userDetail.getUser().getUserName() : ""));
                        SharedPreferencesManager.saveNickname(LoginActivity.this, userDetail.getNickname());
                        SharedPreferencesManager.saveHeadPortrait(LoginActivity.this, userDetail.getHeadPortrait());
                        SharedPreferencesManager.saveUserId(LoginActivity.this, (userDetail.getUser() != null ? userDetail.getUser().getUserId() : userDetail.getUserDetailId()));

                        String permissionResult = body.optString("permission");
                        // Only the second part is kept: a value such as X_Y_Z stores Y, and a
                        // value without an underscore stores no permission.
                        String[] permissionParts = permissionResult.split("_");
                        if (permissionParts.length > 1) {
                            CustomApplication.setPermission(permissionParts[1]);
                            SharedPreferencesManager.savePermission(LoginActivity.this, permissionParts[1]);
                        }

                        // loginSuccess sits inside the try, so an exception in any step above is
                        // only printed and the user is not logged in.
                        loginSuccess(account, password);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Hides the dialog that doLogin opened, once the detail request ends.
                hideProgressDialog();
            }
        });
    }

    /**
     * 登录失败
     */
    private void loginFailure(){
        // Shows the error dialog, clears both fields and hides the progress dialog; both request
        // callbacks call this on the UI thread.
        DialogUtils.showConfirmDialog(LoginActivity.this, "输入的用户名和密码有误，请重新输入!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        resetViews();
        hideProgressDialog();
    }

    /**
     * 登录成功
     *
     * @param account  登录用户名
     * @param password 登录密码
     */
    private void loginSuccess(String account, String password) {
        //设置登录状态
        CustomApplication.login(account, password);
        // Other screens can react to this LoginEvent; the login time is saved as milliseconds
        // since the epoch.
        postEvent(new LoginEvent(true));
        SharedPreferencesManager.saveLogined(this, true);
        long loginedTime = System.currentTimeMillis();
        SharedPreferencesManager.saveLoginedTime(mContext, loginedTime);

        finish();
    }

    /**
     * 验证
     *
     * @return true验证通过 | false验证失败
     */
    private boolean isVerify() {
        // Checks the fields in order and stops at the first empty one, focusing it; because of
        // trim, input made only of whitespace counts as empty.
        boolean verify = false;
        String account = accountEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            showToast("账号不能为空!");
            accountEditText.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            showToast("密码不能为空!");
            passwordEditText.requestFocus();
        } else {
            verify = true;
        }
        return verify;
    }

    @Subscribe
    public void onEventMainThread(LoginEvent event) {
        // Any LoginEvent with a successful status closes this screen.
        if (event.loginStatus) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any login or user detail request still tagged with LOG_TAG.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }

}
