/*
 * Links an image load's lifecycle to an optional progress view and, when enabled, to the target
 * ImageView's scale type. onStarted shows the progress view, while onFailed and onComplete hide it
 * with GONE; onCancelled changes neither. With scale switching on, an empty url or a failed load
 * gives CENTER_INSIDE, and any other started load gives FIT_CENTER.
 */
package com.minotia.imageloader;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lannoro.lib.imageloader.ImageLoadingListener;

/**
 * 自定义的ImageLoadingListener
 */

public class CustomImageLoadingListener implements ImageLoadingListener {

    private View mProgressView;
    private boolean mChangedScaleType;

    public CustomImageLoadingListener(View progress) {
        this(progress, false);
    }

    public CustomImageLoadingListener(View progress,
                                      boolean changedScaleType) {
        mProgressView = progress;
        mChangedScaleType = changedScaleType;
    }

    @Override
    public void onStarted(String url, ImageView imageview) {
        showProgress(true);
        if (mChangedScaleType) {
            imageview.setScaleType(TextUtils.isEmpty(url) ? ImageView.ScaleType.CENTER_INSIDE
                    : ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public void onFailed(String msg, ImageView imageview) {
        showProgress(false);
        if (mChangedScaleType) {
            imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    @Override
    public void onComplete(String url, ImageView imageview) {
        showProgress(false);
    }

    @Override
    public void onCancelled(String msg, ImageView imageview) {
    }

    /**
     * A null progress view is allowed; the callbacks then only touch the scale type.
     */
    private void showProgress(boolean isShow) {
        if (mProgressView != null) {
            mProgressView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

}
