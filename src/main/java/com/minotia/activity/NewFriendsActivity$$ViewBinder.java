/*
 * Wires the activity's Butter Knife fields and click handlers to views found in the source. bind
 * looks up each required view by id, assigns the recycler and empty-message views to the target's
 * fields, and attaches click listeners that call close, addMailFriends and toSearchFriends; unbind
 * clears only the two fields.
 */
package com.minotia.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minotia.R;

public class NewFriendsActivity$$ViewBinder<T extends NewFriendsActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is not in the inflated
        // layout, so every listed id must exist there.
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.noSearchMessageTv, "field 'noSearchMessageTv'");
        target.noSearchMessageTv = finder.castView(view, R.id.noSearchMessageTv, "field 'noSearchMessageTv'");
        view = finder.findRequiredView(source, R.id.backBtn, "method 'close'");
        // The debouncing listener ignores a click that arrives right after another one, so rapid
        // taps run the target method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
        view = finder.findRequiredView(source, R.id.addMailFriends, "method 'addMailFriends'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addMailFriends();
            }
        });
        view = finder.findRequiredView(source, R.id.searchTv, "method 'toSearchFriends'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toSearchFriends();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // The click listeners set in bind stay on their views; only the field references are
        // dropped.
        target.mRecyclerView = null;
        target.noSearchMessageTv = null;
    }
}
