/*
 * Per-load callbacks given the source string and target view; ImageLoader calls onStarted, then
 * onComplete or onFailed.
 */
package com.lannoro.lib.imageloader;

import android.widget.ImageView;

public interface ImageLoadingListener {

    void onStarted(String imageUri, ImageView view);

    void onFailed(String imageUri, ImageView view);

    void onComplete(String imageUri, ImageView view);

    void onCancelled(String imageUri, ImageView view);
}
