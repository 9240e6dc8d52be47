/*
 * Connects the detail screen's annotated fields and its button to the inflated views. bind finds
 * the four required views by id, casts them into the target's fields, and attaches a debouncing
 * click listener that calls toCompanyDetail. unbind clears the same four fields afterwards.
 */
package com.minotia.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minotia.R;

public class EnterpriseInformationDetailActivity$$ViewBinder<T extends EnterpriseInformationDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.headPortraitIv, "field 'headPortraitIv'");
        target.headPortraitIv = finder.castView(view, R.id.headPortraitIv, "field 'headPortraitIv'");
        view = finder.findRequiredView(source, R.id.nicknameTv, "field 'nicknameTv'");
        target.nicknameTv = finder.castView(view, R.id.nicknameTv, "field 'nicknameTv'");
        view = finder.findRequiredView(source, R.id.publishTimeTv, "field 'publishTimeTv'");
        target.publishTimeTv = finder.castView(view, R.id.publishTimeTv, "field 'publishTimeTv'");
        view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
        target.webView = finder.castView(view, R.id.webView, "field 'webView'");
        // The button is not stored in a field: only its click listener is set, so the target has
        // nothing to clear for it.
        view = finder.findRequiredView(source, R.id.companyDetailBtn, "method 'toCompanyDetail'");
        // DebouncingOnClickListener passes one click through and drops repeated taps that come
        // right after it, so one press starts one company search.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                target.toCompanyDetail();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the four bound fields are cleared; the click listener on the company button stays
        // attached.
        target.headPortraitIv = null;
        target.nicknameTv = null;
        target.publishTimeTv = null;
        target.webView = null;
    }
}
