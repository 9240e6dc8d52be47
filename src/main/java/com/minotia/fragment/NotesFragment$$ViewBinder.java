/*
 * Connects the friends talk layout to NotesFragment.toFriendsTalk through a debouncing click
 * listener. The layout is required by findRequiredView, and unbind has nothing to clear because no
 * view field is kept.
 */
package com.minotia.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minotia.R;

public class NotesFragment$$ViewBinder<T extends NotesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.friendsTalkLayout, "method 'toFriendsTalk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toFriendsTalk();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
