/*
 * Binds ResetPasswordActivity's account, verification-code and password text fields and its
 * getVerifyCodeBtn view by id. It routes taps on closeBtn to backToLogin() and taps on saveBtn to
 * resetPassword(). If any id is missing from the source, findRequiredView fails during bind.
 * unbind nulls the four fields but leaves both click listeners attached.
 */
package com.minotia.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minotia.R;

public class ResetPasswordActivity$$ViewBinder<T extends com.minotia.activity.ResetPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.accountEditText, "field 'accountEditText'");
    target.accountEditText = finder.castView(view, R.id.accountEditText, "field 'accountEditText'");
    view = finder.findRequiredView(source, R.id.getVerifyCodeBtn, "field 'getVerifyCodeBtn'");
    // Stored as a plain View with no cast, which matches the field's declared type.
    target.getVerifyCodeBtn = view;
    view = finder.findRequiredView(source, R.id.verifyCodeEditText, "field 'verifyCodeEditText'");
    target.verifyCodeEditText = finder.castView(view, R.id.verifyCodeEditText, "field 'verifyCodeEditText'");
    view = finder.findRequiredView(source, R.id.passwordEditText, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.passwordEditText, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.closeBtn, "method 'backToLogin'");
    // Debounced, so a second tap that arrives before the first is dispatched is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.backToLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.saveBtn, "method 'resetPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.resetPassword();
      }
    });
  }

  @Override public void unbind(T target) {
    target.accountEditText = null;
    target.getVerifyCodeBtn = null;
    target.verifyCodeEditText = null;
    target.passwordEditText = null;
  }
}
