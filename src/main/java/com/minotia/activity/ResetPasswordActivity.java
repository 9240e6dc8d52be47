/*
 * Shows the password reset layout. ResetPasswordActivity$$ViewBinder binds its views and the close
 * and save buttons, and closing calls finish().
 */
package com.minotia.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;

public class ResetPasswordActivity extends CustomActivity {

    @Bind(R.id.accountEditText)
    EditText accountEditText;
    @Bind(R.id.getVerifyCodeBtn)
    View getVerifyCodeBtn;
    @Bind(R.id.verifyCodeEditText)
    EditText verifyCodeEditText;
    @Bind(R.id.passwordEditText)
    EditText passwordEditText;


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_reset_password);
    }


    @OnClick(R.id.closeBtn)
    public void backToLogin() {
        finish();
    }

    @OnClick(R.id.saveBtn)
    public void resetPassword() {}

    @Override
    public void onDestroy() {
        // Cancels any requests held under LOG_TAG in OkHttpUtils before the base class tears the
        // activity down.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }
}
