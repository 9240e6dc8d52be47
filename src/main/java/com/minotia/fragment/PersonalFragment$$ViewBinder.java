/*
 * Connects a PersonalFragment to its inflated view. bind looks up each required view by id in
 * source and stores six of them in the target's fields. It also attaches debounced click listeners
 * that call toProfile, toSetting, toJoinTop100 and toJoinUnion on the target. findRequiredView
 * throws when an id is missing, and its quoted text names the field or method that needed the
 * view. unbind clears the same six fields.
 */
package com.minotia.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minotia.R;

public class PersonalFragment$$ViewBinder<T extends PersonalFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // profileLayout is both a stored field and a click target, so one lookup serves both.
    view = finder.findRequiredView(source, R.id.profileLayout, "field 'profileLayout' and method 'toProfile'");
    target.profileLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toProfile();
      }
    });
    view = finder.findRequiredView(source, R.id.loginTv, "field 'loginTv'");
    // castView converts the found view to the field's declared type, here TextView.
    target.loginTv = finder.castView(view, R.id.loginTv, "field 'loginTv'");
    view = finder.findRequiredView(source, R.id.headPortraitIv, "field 'headPortraitIv'");
    target.headPortraitIv = finder.castView(view, R.id.headPortraitIv, "field 'headPortraitIv'");
    view = finder.findRequiredView(source, R.id.nicknameTv, "field 'nicknameTv'");
    target.nicknameTv = finder.castView(view, R.id.nicknameTv, "field 'nicknameTv'");
    view = finder.findRequiredView(source, R.id.signatureTv, "field 'signatureTv'");
    target.signatureTv = finder.castView(view, R.id.signatureTv, "field 'signatureTv'");
    view = finder.findRequiredView(source, R.id.versionUpdateTv, "field 'versionUpdateTv'");
    target.versionUpdateTv = finder.castView(view, R.id.versionUpdateTv, "field 'versionUpdateTv'");
    // settingLayout, joinTop100Btn and joinUnionBtn are only click targets, so no field keeps
    // them.
    view = finder.findRequiredView(source, R.id.settingLayout, "method 'toSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toSetting();
      }
    });
    view = finder.findRequiredView(source, R.id.joinTop100Btn, "method 'toJoinTop100'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toJoinTop100();
      }
    });
    view = finder.findRequiredView(source, R.id.joinUnionBtn, "method 'toJoinUnion'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toJoinUnion();
      }
    });
  }

  /**
   * Only the fields are cleared; the listeners set in bind stay on the views and still refer to
   * target.
   */
  @Override public void unbind(T target) {
    target.profileLayout = null;
    target.loginTv = null;
    target.headPortraitIv = null;
    target.nicknameTv = null;
    target.signatureTv = null;
    target.versionUpdateTv = null;
  }
}
