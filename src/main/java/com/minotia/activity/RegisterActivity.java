/*
 * Collects an account, a nickname and a password for a new user and checks them locally. It then
 * runs three server requests in a fixed chain: username availability, then nickname availability,
 * then the registration itself. Each request starts only from the previous one's positive
 * response. doRegister fills the fields account, nickname, password and value, and the
 * asynchronous callbacks read them later. Each step shows a progress dialog and hides it on error
 * or finish. A LoginEvent with loginStatus true closes the screen.
 */
package com.minotia.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.activity.lib.ActivityOptions;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.RegisteredValue;
import com.minotia.event.LoginEvent;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;
import com.minotia.util.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class RegisterActivity extends CustomActivity {
    @Bind(R.id.accountEditText)
    EditText accountEditText;
    @Bind(R.id.nicknameEditText)
    EditText nicknameEditText;
    @Bind(R.id.passwordEditText)
    EditText passwordEditText;

    /**
     * Trimmed copies of the inputs taken in doRegister. checkUsername's callback reads nickname
     * from here, not from the field's current text.
     */
    String account;
    String nickname;
    String password;

    /**
     * Request body built in doRegister; the nickname check passes it to registered() once both
     * names are reported free.
     */
    private RegisteredValue value;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the overload that takes options. supportEventBus(true) requests EventBus support
        // from the base class, and the LoginEvent subscriber below depends on it.
        super.onCreate(savedInstanceState, ActivityOptions.build().supportEventBus(true));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // closeBtn has no binding, so it is looked up here after super.initViews(). Tapping it
        // just finishes the activity.
        View closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
    }

    /**
     * 注册
     */
    @OnClick(R.id.registerBtn)
    public void register() {
        // Network work starts only when every local check passes; otherwise isVerify has already
        // shown the reason.
        if (isVerify()) {
            doRegister();
        }
    }

    /**
     * 去登录
     */
    @OnClick(R.id.toLoginBtn)
    public void toLogin() {
        IntentBuilder.startLoginActivity(this);
    }

    /**
     * 验证
     */
    private boolean isVerify() {

        // Checks run in order and stop at the first failure. That failure gets a toast and usually
        // moves focus to the offending field. The result is true only when every check passes.
        boolean isVerify = false;

        String phone = accountEditText.getText().toString().trim();
        String nickname = nicknameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();

        // Clears errors left by an earlier attempt, such as the nickname error set by the last
        // check, before checking again.
        accountEditText.setError(null);
        nicknameEditText.setError(null);
        passwordEditText.setError(null);

        if (TextUtils.isEmpty(phone)) {
            showToast("输入用户名不能为空!");
            accountEditText.requestFocus();
        } else if (!StringUtils.isMobileNumber(phone)) {
            showToast("号码格式错误!");
            accountEditText.requestFocus();
        } else if (TextUtils.isEmpty(nickname)) {
            showToast("输入昵称不能为空!");
            nicknameEditText.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            showToast("输入密码不能为空!");
            passwordEditText.requestFocus();
        } else if (password.length() < 6 || password.length() > 32) {
            showToast("输入密码长度为6到32位之间!");
            passwordEditText.requestFocus();
        } else if (phone.equals(nickname)) {
            showToast("不能与昵称相同!");
            nicknameEditText.setError("不能与用户名相同!");
        } else {
            isVerify = true;
        }

        return isVerify;
    }

    /**
     * 注册
     */
    private void doRegister() {

        // Reads the fields again instead of reusing isVerify's locals. The values match as long as
        // the text has not changed in between.
        account = accountEditText.getText().toString().trim();
        nickname = nicknameEditText.getText().toString().trim();
        password = passwordEditText.getText().toString().trim();

        value = new RegisteredValue();
        value.setUserName(account);
        value.setPassword(password);
        value.setNickname(nickname);
        // The account doubles as user name and phone, and isVerify has already required it to be a
        // mobile number. Email and address are sent as empty strings.
        value.setPhone(account);
        value.setEmail("");
        value.setAddress("");

        // Only the first request of the chain starts here; its callback drives the rest.
        checkUsername(account);
    }

    private void checkUsername(String username) {

        showProgressDialog();

        CustomHttpClient.checkUsername(LOG_TAG, username, new JSONObjectCallback() {

            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "check username error....", throwable);

                // Dialog work is posted with runOnUiThread so it runs on the main thread, whatever
                // thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showConfirmDialog(RegisterActivity.this,
                                "连接服务器失败!",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });

                hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "check username response " + response.toString());

                // Only a response whose "success" is true is acted on. There, "body" true moves on
                // to the nickname check with the saved nickname field. "body" false shows the
                // name-taken dialog and empties the account field.
                if (response.optBoolean("success", false)) {
                    if (response.optBoolean("body")) {
                        checkNickName(nickname);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showConfirmDialog(RegisterActivity.this,
                                        "用户名已使用，请重新填写!",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                // With the field emptied, the next register() tap fails the
                                // empty-account check until a new name is typed.
                                accountEditText.setText("");
                            }
                        });
                    }
                }
            }

            @Override
            public void onFinish() {
                hideProgressDialog();
            }
        });
    }


    private void checkNickName(String nickname) {

        showProgressDialog();

        CustomHttpClient.checkNickname(LOG_TAG, nickname, new JSONObjectCallback() {

            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "check nickname error...", throwable);

                // Same pattern as the username check: the connection-failure dialog is posted to
                // the main thread, and the progress dialog is hidden.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showConfirmDialog(RegisterActivity.this,
                                "连接服务器失败!",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });

                hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "check nickname response " + response.toString());

                // Same rule as the username check. "success" and "body" both true start the
                // registration with the value built in doRegister. "body" false clears the
                // nickname field instead.
                if (response.optBoolean("success", false)) {
                    if (response.optBoolean("body")) {
                        registered(value);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showConfirmDialog(RegisterActivity.this,
                                        "昵称已使用，请重新填写!",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                nicknameEditText.setText("");
                            }
                        });
                    }
                }
            }

            @Override
            public void onFinish() {
                hideProgressDialog();
            }
        });
    }

    private void registered(RegisteredValue value) {

        showProgressDialog();

        CustomHttpClient.registered(LOG_TAG, value, new JSONObjectCallback() {

            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "registered error....", throwable);

                hideProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "registered response " + response.toString());

                // "success" true shows a toast and opens the login screen. Any other response,
                // including one without "success", shows a dialog saying the name is taken or
                // already registered.
                if (response.optBoolean("success", false)) {
                    showToast("注册成功!");
                    IntentBuilder.startLoginActivity(RegisterActivity.this);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showConfirmDialog(RegisterActivity.this,
                                    "用户名已使用或已注册!",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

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

    @Subscribe
    public void onEventMainThread(LoginEvent event) {
        // Closes this screen once a successful login is announced; a LoginEvent with loginStatus
        // false is ignored.
        if (event.loginStatus) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels requests held under LOG_TAG before the base class tears down. Each
        // CustomHttpClient call in this class receives LOG_TAG as its first argument.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }
}
