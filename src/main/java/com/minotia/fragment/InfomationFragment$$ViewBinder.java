/*
 * Binds the recycler view for InfomationFragment: bind finds the required view by id and casts it
 * into the target's field, and unbind sets that field back to null.
 */
package com.minotia.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.minotia.R;

public class InfomationFragment$$ViewBinder<T extends InfomationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
