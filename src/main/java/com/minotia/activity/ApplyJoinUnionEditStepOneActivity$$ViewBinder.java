/*
 * Wires the step-one edit screen's views into the activity. bind looks up each required view by
 * id, casts it into the matching field, and attaches the next-step click; unbind clears the same
 * four fields.
 */
package com.minotia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minotia.R;

public class ApplyJoinUnionEditStepOneActivity$$ViewBinder<T extends ApplyJoinUnionEditStepOneActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.legalPersonEditText, "field 'legalPersonEditText'");
    target.legalPersonEditText = finder.castView(view, R.id.legalPersonEditText, "field 'legalPersonEditText'");
    view = finder.findRequiredView(source, R.id.emailEditText, "field 'emailEditText'");
    target.emailEditText = finder.castView(view, R.id.emailEditText, "field 'emailEditText'");
    view = finder.findRequiredView(source, R.id.phoneEditText, "field 'phoneEditText'");
    target.phoneEditText = finder.castView(view, R.id.phoneEditText, "field 'phoneEditText'");
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridView, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.nextStepBtn, "method 'nextStep'");
    // The debouncing listener drops a click that follows too closely on one already handled, so
    // one tap does not run nextStep twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.nextStep();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the four fields are cleared; the click listener set in bind stays on the button.
    target.legalPersonEditText = null;
    target.emailEditText = null;
    target.phoneEditText = null;
    target.gridView = null;
  }
}
