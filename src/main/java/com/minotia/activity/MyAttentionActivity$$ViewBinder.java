/*
 * Binds MyAttentionActivity's list, letter label and side bar fields to their layout views. bind
 * looks up each view by id and casts it into the target field. unbind nulls the same three fields
 * so the target no longer holds the views.
 */
package com.minotia.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.minotia.R;

public class MyAttentionActivity$$ViewBinder<T extends MyAttentionActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // ButterKnife's findRequiredView throws with the given field description when the id is
        // missing from the layout, so binding fails early.
        view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.characterTv, "field 'characterTv'");
        target.characterTv = finder.castView(view, R.id.characterTv, "field 'characterTv'");
        view = finder.findRequiredView(source, R.id.sideBar, "field 'mSideBar'");
        target.mSideBar = finder.castView(view, R.id.sideBar, "field 'mSideBar'");
    }

    @Override
    public void unbind(T target) {
        // Clears exactly the fields bind set; any field added to bind needs a matching line here.
        target.mListView = null;
        target.characterTv = null;
        target.mSideBar = null;
    }
}
