/*
 * Connects the step-two activity's annotated fields and button to its layout. bind finds each view
 * by id, casts it into the target's field and routes the upload button to uploadCompanyMessage.
 * unbind clears the four view fields.
 */
package com.minotia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minotia.R;

public class ApplyJoinUnionStepTwoActivity$$ViewBinder<T extends ApplyJoinUnionStepTwoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the field, when the id is missing from the layout, so a
    // mismatch fails at bind time instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.companyNameEditText, "field 'companyNameEditText'");
    target.companyNameEditText = finder.castView(view, R.id.companyNameEditText, "field 'companyNameEditText'");
    view = finder.findRequiredView(source, R.id.companyAddressEditText, "field 'companyAddressEditText'");
    target.companyAddressEditText = finder.castView(view, R.id.companyAddressEditText, "field 'companyAddressEditText'");
    view = finder.findRequiredView(source, R.id.companyDescriptionEditText, "field 'companyDescriptionEditText'");
    target.companyDescriptionEditText = finder.castView(view, R.id.companyDescriptionEditText, "field 'companyDescriptionEditText'");
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridView, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.uploadCompanyMessageBtn, "method 'uploadCompanyMessage'");
    // The debouncing listener ignores clicks until it re-arms, so quick repeated taps don't start
    // uploadCompanyMessage twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.uploadCompanyMessage();
      }
    });
  }

  @Override public void unbind(T target) {
    target.companyNameEditText = null;
    target.companyAddressEditText = null;
    target.companyDescriptionEditText = null;
    target.gridView = null;
  }
}
