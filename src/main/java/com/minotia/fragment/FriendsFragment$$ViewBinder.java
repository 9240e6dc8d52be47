/*
 * Binds FriendsFragment's list view, letter overlay text and side bar to their layout ids in bind,
 * and sets the same three fields back to null in unbind.
 */
package com.minotia.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.minotia.R;

public class FriendsFragment$$ViewBinder<T extends com.minotia.fragment.FriendsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if an id is absent from the layout, and castView converts each view to
   * the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.characterTv, "field 'characterTv'");
    target.characterTv = finder.castView(view, R.id.characterTv, "field 'characterTv'");
    view = finder.findRequiredView(source, R.id.sideBar, "field 'mSideBar'");
    target.mSideBar = finder.castView(view, R.id.sideBar, "field 'mSideBar'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.characterTv = null;
    target.mSideBar = null;
  }
}
