package com.lannoro.lib.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;

/**
 * Glide wrapper. A resource id of -1 means "not given" and falls back to the default set in the
 * constructor.
 */
public final class ImageLoader {
  private int mPlaceHolderResId = -1;
  private int mEmptyResId = -1;
  private int mErrorResId = -1;

  private final BitmapTypeRequest<String> mGlideModelRequest;

  private final CenterCrop mCenterCrop;

  public ImageLoader(final Context context, final int placeHolderResId,
      final int emptyResId, final int errorResId) {
    mPlaceHolderResId = placeHolderResId;
    mEmptyResId = emptyResId;
    mErrorResId = errorResId;

    // A single bitmap request for String models is built here and shared, and each load starts
    // from a copy of it with load(file), so one load's options do not reach the next.
    mGlideModelRequest = Glide.with(context).from(String.class)
        .asBitmap();

    // CenterCrop uses Glide's bitmap pool, so cropped bitmaps can reuse pooled memory.
    mCenterCrop = new CenterCrop(Glide.get(context).getBitmapPool());
  }

  public ImageLoader(final Context context, final int errorResId) {
    this(context, -1, -1, errorResId);
  }

  public ImageLoader(final Context context) {
    this(context, -1, -1, -1);
  }

  private void removeFromCache(final String image) {
  }

  /**
   * Loads an image into the image view
   *
   * @param file The url of the image to load
   * @param view the image view the image should be loaded in
   */
  public void loadImage(final String file, final ImageView view,
      final ImageLoadingListener imageLoadingListener) {
    // Passing -1 for the placeholder and error ids makes the constructor defaults apply.
    this.loadImage(file, view, imageLoadingListener, -1, -1, -1);
  }

  public void loadImage(final String file, final ImageView view, final boolean centerCrop) {
    this.loadImage(file, view, null, -1, centerCrop);
  }

  public void loadImage(final String file, final ImageView view) {
    this.loadImage(file, view, null, -1);
  }

  public void loadImage(final String file, final ImageView view, final int placeHolderResId,
      final int errorResId) {
    this.loadImage(file, view, null, placeHolderResId, -1, errorResId);
  }

  public void loadImage(final String file, final ImageView view, final int placeHolderResId,
      final int errorResId, String signature) {
    this.loadImage(file, view, null, placeHolderResId, -1, errorResId, signature, false);
  }

  public void loadImage(final String file, final ImageView view,
      final ImageLoadingListener imageLoadingListener, final int placeHolderResId,
      final boolean centerCrop) {
    this.loadImage(file, view, imageLoadingListener, placeHolderResId, -1, -1, null, centerCrop);
  }

  public void loadImage(final String file, final ImageView view,
      final ImageLoadingListener imageLoadingListener, final int placeHolderResId) {
    this.loadImage(file, view, imageLoadingListener, placeHolderResId, -1, -1);
  }

  public void loadImage(final String file, final ImageView view,
      final ImageLoadingListener imageLoadingListener, final int placeHolderResId,
      final int errorResId) {
    this.loadImage(file, view, imageLoadingListener, placeHolderResId, -1, errorResId);
  }

  public void loadImage(final String file, final ImageView view,
      final ImageLoadingListener imageLoadingListener, final int placeHolderResId,
      final int errorResId, String signature) {
    this.loadImage(file, view, imageLoadingListener, placeHolderResId, -1, errorResId, signature,
        false);
  }

  /**
   * Loads an image based on a resource id
   *
   * @param context          the context used by Glide
   * @param resourceId       the id of the resource
   * @param view             the image view the image should be loaded in
   */
  public void loadImage(final Context context, @DrawableRes int resourceId,
      final ImageView view) {
    // Resource-id loads skip the instance defaults, the listener and the fade animation.
    Glide.with(context).load(resourceId).into(view);
  }

  public void loadImage(Fragment fragment, @DrawableRes int resourceId, final ImageView view) {
    Glide.with(fragment).load(resourceId).into(view);
  }

  private BitmapRequestBuilder beginImageLoad(final String file,
      final RequestListener<String, Bitmap> requestListener, boolean centerCrop) {
    // Both branches load the same model with the same listener. Only the centerCrop branch adds
    // the transform.
    return centerCrop ? mGlideModelRequest.clone().load(file).listener(requestListener)
        .transform(mCenterCrop) : mGlideModelRequest.clone().load(file).listener(requestListener);
  }

  /**
   * Loads an image into the ImageView
   *
   * @param file             The image to load
   * @param imageView        The ImageView to receive the Image
   * @param placeHolderResId The image to show while loading
   * @param emptyResId       Not used
   * @param errorId          The image to show if there is an error
   */
  public void loadImage(final String file, final ImageView imageView,
      final ImageLoadingListener imageLoadingListener, final int placeHolderResId,
      final int emptyResId, final int errorId) {
    loadImage(file, imageView, imageLoadingListener, placeHolderResId, -1, errorId, null, false);
  }

  public void loadImage(final String file, final ImageView imageView,
      final ImageLoadingListener imageLoadingListener, final int placeHolderResId,
      final int emptyResId, final int errorId, String signature, boolean centerCrop) {
    // onStarted fires synchronously, before the request is built.
    if (null != imageLoadingListener) {
      imageLoadingListener.onStarted(file, imageView);
    }
    BitmapRequestBuilder requestBuilder = beginImageLoad(file, new RequestListener<String, Bitmap>() {
      @Override
      public boolean onException(Exception e, String model, Target<Bitmap> target,
          boolean isFirstResource) {
        if (null != imageLoadingListener) {
          imageLoadingListener.onFailed(file, imageView);
        }
        // Returning false lets Glide still show the error drawable on the view.
        return false;
      }

      @Override
      public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target,
          boolean isFromMemoryCache, boolean isFirstResource) {
        if (null != imageLoadingListener) {
          imageLoadingListener.onComplete(file, imageView);
        }
        // Returning false lets Glide set the bitmap on the view itself.
        return false;
      }
    }, centerCrop).animate(com.lannoro.lib.R.anim.image_fade_in);
    // The per-call id wins over the default. For example, placeHolderResId -1 with a default set
    // uses the default, and with both -1 no placeholder is set.
    if (placeHolderResId != -1) {
      requestBuilder.placeholder(placeHolderResId);
    } else if (mPlaceHolderResId != -1) {
      requestBuilder.placeholder(mPlaceHolderResId);
    }
    if (errorId != -1) {
      requestBuilder.error(errorId);
    } else if (mErrorResId != -1) {
      requestBuilder.error(mErrorResId);
    }
    // A non-empty signature becomes part of the cache key, so a new value reloads the same URL.
    // Null or "" keeps the usual key.
    if(!TextUtils.isEmpty(signature)){
      requestBuilder.signature(new StringSignature(signature));
    }
    // into() starts the load. Glide also cancels any earlier request on the same ImageView.
    requestBuilder.into(imageView);
  }
}
