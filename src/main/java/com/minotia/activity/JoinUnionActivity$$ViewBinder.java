/*
 * Binds JoinUnionActivity's annotated fields to views in the inflated layout and clears them
 * again. bind looks up each required view by id through the finder and casts it where the field
 * type is narrower than View. It also gives the join button a debounced click handler that calls
 * applyJoinUnion. unbind nulls the same five fields, so the activity stops holding the views.
 */
package com.minotia.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minotia.R;

public class JoinUnionActivity$$ViewBinder<T extends JoinUnionActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error findRequiredView raises when the id is
    // absent from the layout.
    view = finder.findRequiredView(source, R.id.unionLayout, "field 'unionLayout'");
    target.unionLayout = view;
    view = finder.findRequiredView(source, R.id.visitJoinLayout, "field 'visitJoinLayout'");
    target.visitJoinLayout = view;
    view = finder.findRequiredView(source, R.id.passCompanyNumberTv, "field 'passCompanyNumberTv'");
    target.passCompanyNumberTv = finder.castView(view, R.id.passCompanyNumberTv, "field 'passCompanyNumberTv'");
    view = finder.findRequiredView(source, R.id.joinUnionBtn, "field 'joinUnionBtn' and method 'applyJoinUnion'");
    target.joinUnionBtn = view;
    // The debouncing listener ignores a click that arrives in quick succession after another, so
    // one quick double tap opens the apply screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.applyJoinUnion();
      }
    });
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.unionLayout = null;
    target.visitJoinLayout = null;
    target.passCompanyNumberTv = null;
    target.joinUnionBtn = null;
    target.mRecyclerView = null;
  }
}
