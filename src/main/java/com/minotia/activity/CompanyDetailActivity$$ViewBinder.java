/*
 * Ties clicks on callCompanyBtn to the activity's callCompany through a debounced listener; no
 * view is stored on the target, so unbind is empty.
 */
package com.minotia.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minotia.R;

public class CompanyDetailActivity$$ViewBinder<T extends CompanyDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails with the quoted method name when the layout has no callCompanyBtn.
    view = finder.findRequiredView(source, R.id.callCompanyBtn, "method 'callCompany'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.callCompany();
        }
      });
  }

  @Override public void unbind(T target) {
  }
}
