/*
 * Binds RegisterActivity's three text fields to views found by id in the given source. It also
 * routes taps on the register and to-login buttons to the activity's register() and toLogin().
 * bind must run after the layout is set, because findRequiredView fails when an id is absent.
 * unbind clears only the three fields and leaves the click listeners attached.
 */
package com.minotia.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minotia.R;

public class RegisterActivity$$ViewBinder<T extends com.minotia.activity.RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.accountEditText, "field 'accountEditText'");
    target.accountEditText = finder.castView(view, R.id.accountEditText, "field 'accountEditText'");
    view = finder.findRequiredView(source, R.id.nicknameEditText, "field 'nicknameEditText'");
    target.nicknameEditText = finder.castView(view, R.id.nicknameEditText, "field 'nicknameEditText'");
    view = finder.findRequiredView(source, R.id.passwordEditText, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.passwordEditText, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.registerBtn, "method 'register'");
    // DebouncingOnClickListener drops a repeat tap that arrives before the previous one has been
    // dispatched, so a quick double tap runs register() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.register();
      }
    });
    view = finder.findRequiredView(source, R.id.toLoginBtn, "method 'toLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.toLogin();
      }
    });
  }

  @Override public void unbind(T target) {
    target.accountEditText = null;
    target.nicknameEditText = null;
    target.passwordEditText = null;
  }
}
