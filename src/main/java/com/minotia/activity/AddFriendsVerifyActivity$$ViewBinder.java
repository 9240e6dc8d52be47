/*
 * Connects AddFriendsVerifyActivity's views: bind looks up the required message EditText into the
 * target's field and wires the send button to sendVerifyMessage through a debouncing click
 * listener, while unbind clears the field again.
 */
package com.minotia.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minotia.R;

public class AddFriendsVerifyActivity$$ViewBinder<T extends AddFriendsVerifyActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.messageVerifyEditText, "field 'messageVerifyEditText'");
        target.messageVerifyEditText = finder.castView(view, R.id.messageVerifyEditText, "field 'messageVerifyEditText'");
        view = finder.findRequiredView(source, R.id.sendVerifyMessageBtn, "method 'sendVerifyMessage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.sendVerifyMessage();
            }
        });
    }

    /**
     * Only the EditText reference is dropped here; the click listener set in bind stays on the
     * button view.
     */
    @Override public void unbind(T target) {
        target.messageVerifyEditText = null;
    }
}
