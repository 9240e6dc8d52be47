/*
 * Copies MainActivity's footer views out of an inflated layout into the activity's fields, and
 * clears those fields again. bind looks up each id through the Finder. The image and text views
 * are cast to their field types, and the four button containers are stored as plain Views. unbind
 * nulls the same fourteen fields that bind set, so the activity keeps no view references after
 * unbinding.
 */
package com.minotia.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.minotia.R;

public class MainActivity$$ViewBinder<T extends com.minotia.activity.MainActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    // A single local is reused for each lookup; every result is written to its field before the
    // next lookup replaces it.
    View view;
    // The quoted string describes the target field, so a missing required id is reported by field
    // name rather than by bare id.
    view = finder.findRequiredView(source, R.id.informationBtn, "field 'informationBtn'");
    // Button containers keep the View type, so no cast step is needed.
    target.informationBtn = view;
    view = finder.findRequiredView(source, R.id.informationIv, "field 'informationIv'");
    // castView converts the found view to the field's declared type and uses the same field
    // description when reporting a type mismatch.
    target.informationIv = finder.castView(view, R.id.informationIv, "field 'informationIv'");
    view = finder.findRequiredView(source, R.id.informationTv, "field 'informationTv'");
    target.informationTv = finder.castView(view, R.id.informationTv, "field 'informationTv'");
    view = finder.findRequiredView(source, R.id.friendsBtn, "field 'friendsBtn'");
    target.friendsBtn = view;
    view = finder.findRequiredView(source, R.id.friendsIv, "field 'friendsIv'");
    target.friendsIv = finder.castView(view, R.id.friendsIv, "field 'friendsIv'");
    view = finder.findRequiredView(source, R.id.friendsTv, "field 'friendsTv'");
    target.friendsTv = finder.castView(view, R.id.friendsTv, "field 'friendsTv'");
    view = finder.findRequiredView(source, R.id.notesBtn, "field 'notesBtn'");
    target.notesBtn = view;
    view = finder.findRequiredView(source, R.id.notesIv, "field 'notesIv'");
    target.notesIv = finder.castView(view, R.id.notesIv, "field 'notesIv'");
    view = finder.findRequiredView(source, R.id.notesTipsTv, "field 'notesTipsTv'");
    target.notesTipsTv = finder.castView(view, R.id.notesTipsTv, "field 'notesTipsTv'");
    view = finder.findRequiredView(source, R.id.newTalkIv, "field 'newTalkIv'");
    target.newTalkIv = finder.castView(view, R.id.newTalkIv, "field 'newTalkIv'");
    view = finder.findRequiredView(source, R.id.notesTv, "field 'notesTv'");
    target.notesTv = finder.castView(view, R.id.notesTv, "field 'notesTv'");
    view = finder.findRequiredView(source, R.id.personalBtn, "field 'personalBtn'");
    target.personalBtn = view;
    view = finder.findRequiredView(source, R.id.personalIv, "field 'personalIv'");
    target.personalIv = finder.castView(view, R.id.personalIv, "field 'personalIv'");
    view = finder.findRequiredView(source, R.id.personalTv, "field 'personalTv'");
    target.personalTv = finder.castView(view, R.id.personalTv, "field 'personalTv'");
  }

  @Override
  public void unbind(T target) {
    // These are the same fields, in the same order, as bind assigns; a field added to bind needs a
    // matching line here.
    target.informationBtn = null;
    target.informationIv = null;
    target.informationTv = null;
    target.friendsBtn = null;
    target.friendsIv = null;
    target.friendsTv = null;
    target.notesBtn = null;
    target.notesIv = null;
    target.notesTipsTv = null;
    target.newTalkIv = null;
    target.notesTv = null;
    target.personalBtn = null;
    target.personalIv = null;
    target.personalTv = null;
  }
}
