/*
 * Calls lazyLoad a single time, once the fragment both has a created view and is marked visible to
 * the user. These two conditions can arrive in either order, so each callback runs the same check.
 */
package com.minotia.fragment.lib;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

abstract public class LazyFragment extends CustomFragment {

  private boolean isLoaded;
  private boolean isPrepared;

  public LazyFragment(@LayoutRes int contentLayout) {
    this(contentLayout, false, false);
  }

  public LazyFragment(@LayoutRes int contentLayout, boolean supportButterKnife) {
    this(contentLayout, supportButterKnife, false);
  }

  public LazyFragment(@LayoutRes int contentLayout, boolean supportButterKnife, boolean supportEventBus) {
    super(contentLayout, supportButterKnife, supportEventBus);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // Set before the check, so a visibility hint that arrived earlier now triggers the load.
    isPrepared = true;
    loadIfNeeded();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    loadIfNeeded();
  }

  private void loadIfNeeded() {
    // isLoaded is never reset, so hiding and showing the fragment again does not load again.
    if (getUserVisibleHint() && isPrepared && !isLoaded) {
      // Set before lazyLoad runs, so a call back into loadIfNeeded from inside lazyLoad does not
      // load twice.
      isLoaded = true;
      lazyLoad();
    }
  }

  abstract protected void lazyLoad();
}
