package com.minotia.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minotia.R;

/**
 * Wires clicks on R.id.friendsTalkLayout and R.id.myTalkLayout to toFriendsTalk and toMyTalk through
 * debouncing listeners, which drop repeated taps arriving together. unbind has no field to clear.
 */
public class NotesFragment$$ViewBinder<T extends NotesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.friendsTalkLayout, "method 'toFriendsTalk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toFriendsTalk();
      }
    });
    view = finder.findRequiredView(source, R.id.myTalkLayout, "method 'toMyTalk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toMyTalk();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
