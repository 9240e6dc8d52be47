package com.minotia.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannoro.lib.recyclerview.CustomRecyclerView;
import com.minotia.R;

public class FriendsTalkActivity$$ViewBinder<T extends FriendsTalkActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.unreadMessageLayout, "field 'unreadMessageLayout' and method 'checkUnreadTalkMessage'");
    target.unreadMessageLayout = view;
    // DebouncingOnClickListener drops repeat taps that arrive in quick succession, so the unread
    // screen is not opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkUnreadTalkMessage();
      }
    });
    view = finder.findRequiredView(source, R.id.unreadMessageNumberTv, "field 'unreadMessageNumberTv'");
    target.unreadMessageNumberTv = finder.castView(view, R.id.unreadMessageNumberTv, "field 'unreadMessageNumberTv'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.unreadMessageLayout = null;
    target.unreadMessageNumberTv = null;
    target.mRecyclerView = null;
  }
}
