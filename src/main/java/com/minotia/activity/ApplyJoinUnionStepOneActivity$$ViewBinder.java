/*
 * Connects the step-one activity's annotated fields and button to its layout. bind finds each view
 * by id in the source, casts it into the target's field and hooks the next-step button to
 * nextStep. unbind clears those four fields again.
 */
package com.minotia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minotia.R;

public class ApplyJoinUnionStepOneActivity$$ViewBinder<T extends ApplyJoinUnionStepOneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent and names the field in its message, so a layout
    // missing any of these views fails here at bind time rather than later with a null field.
    view = finder.findRequiredView(source, R.id.legalPersonEditText, "field 'legalPersonEditText'");
    target.legalPersonEditText = finder.castView(view, R.id.legalPersonEditText, "field 'legalPersonEditText'");
    view = finder.findRequiredView(source, R.id.emailEditText, "field 'emailEditText'");
    target.emailEditText = finder.castView(view, R.id.emailEditText, "field 'emailEditText'");
    view = finder.findRequiredView(source, R.id.phoneEditText, "field 'phoneEditText'");
    target.phoneEditText = finder.castView(view, R.id.phoneEditText, "field 'phoneEditText'");
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridView, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.nextStepBtn, "method 'nextStep'");
    // The debouncing listener drops further clicks until it re-arms, so taps in quick succession
    // don't run nextStep twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.nextStep();
      }
    });
  }

  @Override public void unbind(T target) {
    target.legalPersonEditText = null;
    target.emailEditText = null;
    target.phoneEditText = null;
    target.gridView = null;
  }
}
