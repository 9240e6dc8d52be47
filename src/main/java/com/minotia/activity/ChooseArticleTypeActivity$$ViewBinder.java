/*
 * Wires the activity's two article-type labels to its chooser methods through debounced click
 * listeners; nothing is stored on the target, so unbind has nothing to clear.
 */
package com.minotia.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minotia.R;

public class ChooseArticleTypeActivity$$ViewBinder<T extends ChooseArticleTypeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ceoTypeTv, "method 'chooseCEOType'");
    // DebouncingOnClickListener drops a click that follows the previous one too quickly, so a
    // double tap starts the publish screen once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.chooseCEOType();
        }
      });
    view = finder.findRequiredView(source, R.id.top100TypeTv, "method 'chooseTOP100Type'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.chooseTOP100Type();
        }
      });
  }

  @Override public void unbind(T target) {
  }
}
