/*
 * Base for fragments that inflate a fixed layout, optionally bind views with ButterKnife and
 * register with the default EventBus, then hand over to the subclass's init. onCreateView sets
 * mActivity, a new Handler and the root view before calling init, so subclasses can use all three
 * there. Toasts and the progress dialog are posted through mHandler and run later on the thread
 * that created the view. onDestroyView drops whatever is still queued. The same lazily built
 * mProgressDialog serves both the show and the hide paths.
 */
package com.minotia.fragment.lib;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.minotia.dialog.CustomProgressDialog;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

abstract public class BaseFragment extends Fragment {

  /**
   * Static, so all fragments share it, and it holds the class name of whichever fragment last
   * created its view.
   */
  protected static String LOG_TAG = BaseFragment.class.getSimpleName();

  /**
   * Holds the fragment only weakly; handleMessage does nothing, so the handler is used only to run
   * posted Runnables.
   */
  private static class MyHandler extends Handler {
    WeakReference<BaseFragment> mFragment;

    public MyHandler(BaseFragment fragment) {
      this.mFragment = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
    }
  }

  private View mRootView;
  private int mContentLayout;

  protected Handler mHandler;

  private boolean mSupportButterKnife;
  private boolean mSupportEventBus;

  protected AppCompatActivity mActivity;

  private CustomProgressDialog mProgressDialog;

  /**
   * With no flags, neither ButterKnife binding nor EventBus registration happens.
   */
  public BaseFragment(@LayoutRes int contentLayout) {
    this(contentLayout, false, false);
  }

  public BaseFragment(@LayoutRes int contentLayout, boolean supportButterKnife) {
    this(contentLayout, supportButterKnife, false);
  }

  public BaseFragment(@LayoutRes int contentLayout, boolean supportButterKnife, boolean supportEventBus) {
    this.mContentLayout = contentLayout;
    this.mSupportButterKnife = supportButterKnife;
    this.mSupportEventBus = supportEventBus;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // With no container, no view is inflated and init is not called; mActivity, mHandler and
    // mRootView stay unset.
    if (container == null) {
      return null;
    }
    LOG_TAG = this.getClass().getSimpleName();
    MyLog.d(LOG_TAG, "onCreateView");
    mActivity = ((AppCompatActivity) getActivity());
    mHandler = new MyHandler(this);
    // attachToRoot is false because the fragment manager adds the returned view itself.
    mRootView = inflater.inflate(mContentLayout, container, false);
    if (mSupportButterKnife) {
      ButterKnife.bind(this, mRootView);
    }
    // supportEventBus() may have registered already, before the view was created.
    if (mSupportEventBus && !EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    // init runs after binding and registration, so bound fields are already set and events can
    // arrive during it.
    init();
    return mRootView;
  }

  abstract protected void init();

  /**
   * Works only after onCreateView has inflated mRootView.
   */
  protected View findViewById(@IdRes int viewId) {
    return mRootView.findViewById(viewId);
  }

  @Override
  public void onDestroyView() {
    // Drops queued toasts and dialog work so none of it runs after the view is gone, and closes a
    // dialog still showing. Without a container no handler was made.
    if (mHandler != null) {
      mHandler.removeCallbacksAndMessages(null);
    }
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }
    mProgressDialog = null;
    if (mSupportEventBus) {
      EventBus.getDefault().unregister(this);
    }
    super.onDestroyView();
  }

  /**
   * Registers at most once; a fragment constructed with the flag, or a repeat call, returns early.
   * Setting the flag here also makes onDestroyView unregister.
   */
  protected void supportEventBus() {
    if (mSupportEventBus) {
      return;
    }
    mSupportEventBus = true;
    EventBus.getDefault().register(this);
  }

  protected void postEvent(Object event) {
    EventBus.getDefault().post(event);
  }

  protected void showToast(@StringRes int resId) {
    showToast(getString(resId));
  }

  protected void showToast(@StringRes int resId, @StringRes int formatArgsId) {
    showToast(getString(resId, getString(formatArgsId)));
  }

  /**
   * Posted, so callers on any thread can show a toast; it uses mHandler directly, so onCreateView
   * must have run.
   */
  protected void showToast(final String message) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        DialogUtils.showToast(mActivity, message);
      }
    });
  }

  protected void showProgressDialog() {
    showProgressDialog("");
  }

  protected void showProgressDialog(@StringRes int resId) {
    showProgressDialog(getString(resId));
  }

  protected void showProgressDialog(final String message) {
    showProgressDialog(message, null);
  }

  /**
   * Reuses an existing dialog and updates it; setCancelable(false) stops back-key cancelling, and
   * cancelListener is still attached for other cancels.
   */
  protected void showProgressDialog(final String message, final DialogInterface.OnCancelListener cancelListener) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        // Any exception from building or showing the dialog is printed and dropped.
        try {
          if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(mActivity);
          }
          mProgressDialog.setMessage(message);
          mProgressDialog.setCancelable(false);
          mProgressDialog.setOnCancelListener(cancelListener);
          mProgressDialog.show();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  protected void hideProgressDialog() {
    // Posted whenever the view exists, so it also hides a dialog whose show is still queued.
    if (mHandler == null) {
      return;
    }
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        try {
          if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
          }
          // Cleared so that the next show builds a new dialog.
          mProgressDialog = null;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }
}
