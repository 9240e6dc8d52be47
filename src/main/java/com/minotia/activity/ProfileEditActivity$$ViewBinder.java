/*
 * Connects the seven view fields of a ProfileEditActivity to views in its layout. bind looks up
 * each view by resource id through the Finder and stores it in the matching field, casting it
 * where the field is an EditText or TextView. unbind sets the same seven fields back to null, so
 * the fields are only usable between bind and unbind.
 */
package com.minotia.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.minotia.R;

public class ProfileEditActivity$$ViewBinder<T extends ProfileEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with a message naming the field if the id is absent from source, so
    // every id here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.commentEditText, "field 'commentEditText'");
    target.commentEditText = finder.castView(view, R.id.commentEditText, "field 'commentEditText'");
    view = finder.findRequiredView(source, R.id.signatureLayout, "field 'signatureLayout'");
    target.signatureLayout = view;
    view = finder.findRequiredView(source, R.id.passwordLayout, "field 'passwordLayout'");
    target.passwordLayout = view;
    view = finder.findRequiredView(source, R.id.passwordEditText, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.passwordEditText, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.confirmPasswordEditText, "field 'confirmPasswordEditText'");
    target.confirmPasswordEditText = finder.castView(view, R.id.confirmPasswordEditText, "field 'confirmPasswordEditText'");
    view = finder.findRequiredView(source, R.id.signatureEditText, "field 'signatureEditText'");
    target.signatureEditText = finder.castView(view, R.id.signatureEditText, "field 'signatureEditText'");
    view = finder.findRequiredView(source, R.id.signatureTextNumber, "field 'signatureTextNumber'");
    target.signatureTextNumber = finder.castView(view, R.id.signatureTextNumber, "field 'signatureTextNumber'");
  }

  /**
   * Clears exactly the fields that bind set, so the activity stops holding references to its
   * views.
   */
  @Override public void unbind(T target) {
    target.commentEditText = null;
    target.signatureLayout = null;
    target.passwordLayout = null;
    target.passwordEditText = null;
    target.confirmPasswordEditText = null;
    target.signatureEditText = null;
    target.signatureTextNumber = null;
  }
}
