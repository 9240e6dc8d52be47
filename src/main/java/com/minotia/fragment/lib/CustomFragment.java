/*
 * Extends BaseFragment with an image loader and with show and hide helpers for views looked up by
 * id. The helpers post their visibility changes through mHandler and reuse views found on earlier
 * calls. A subclass that overrides init has to call super.init(), as PersonalFragment does, or
 * mImageLoader stays null.
 */
package com.minotia.fragment.lib;

import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.View;

import com.lannoro.lib.imageloader.ImageLoader;
import com.minotia.R;

abstract public class CustomFragment extends BaseFragment {

  protected ImageLoader mImageLoader;

  public CustomFragment(@LayoutRes int contentLayout) {
    this(contentLayout, false, false);
  }

  public CustomFragment(@LayoutRes int contentLayout, boolean supportButterKnife) {
    this(contentLayout, supportButterKnife, false);
  }

  public CustomFragment(@LayoutRes int contentLayout, boolean supportButterKnife, boolean supportEventBus) {
    super(contentLayout, supportButterKnife, supportEventBus);
  }

  @Override
  protected void init() {
    mImageLoader = new ImageLoader(mActivity, R.mipmap.ic_launcher);
    // init() runs for each new view: views cached from an earlier one are dropped.
    mViews.clear();
  }

  /**
   * Caches looked-up views of the current view by id; an id is only added once its view is found.
   */
  private SparseArray<View> mViews = new SparseArray<>();

  protected void showLoadingView() {
    showView(R.id.progress_view);
  }

  protected void hideLoadingView() {
    hideView(R.id.progress_view);
  }

  /**
   * An id with no view is ignored and not cached, so later calls look it up again.
   */
  protected void showView(final int viewId) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        View view = mViews.get(viewId);
        if (view == null) {
          view = findViewById(viewId);
          if (view == null) return;
          mViews.put(viewId, view);
        }
        view.setVisibility(View.VISIBLE);
      }
    });
  }

  protected void hideView(final int viewId) {
    hideView(viewId, false);
  }

  /**
   * Looks a view up only when required is true; otherwise an id not yet cached, such as
   * progress_view before any showLoadingView, is left unchanged.
   */
  protected void hideView(final int viewId, final boolean required) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        View view = mViews.get(viewId);
        if (view != null) {
          view.setVisibility(View.GONE);
        } else if (required) {
          view = findViewById(viewId);
          if (view != null) {
            mViews.put(viewId, view);
            view.setVisibility(View.GONE);
          }
        }
      }
    });
  }

  /**
   * Empty by default; subclasses override it to fetch their data again.
   */
  protected void onReload() {}
}
