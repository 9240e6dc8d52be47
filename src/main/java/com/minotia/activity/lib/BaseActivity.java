package com.minotia.activity.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.minotia.dialog.CustomProgressDialog;
import com.minotia.util.DialogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs setContentView(), binds ButterKnife and registers with EventBus as the options ask, then
 * calls initViews() and initData(); the registration, the binding and pending UI work are dropped
 * in onDestroy.
 */
abstract public class BaseActivity extends AppCompatActivity {

	/**
	 * Per instance, so requests tagged with it are cancelled only for this screen.
	 */
	protected String LOG_TAG = getClass().getSimpleName();

	protected Context mContext;

	/**
	 * Runs toast, dialog and view work on the UI thread, in the order it was asked for.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper());

	private boolean mSupportButterKnife;
	private boolean mSupportEventBus;

	private CustomProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, ActivityOptions.build());
	}

	protected void onCreate(Bundle savedInstanceState, ActivityOptions options) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mSupportButterKnife = options.isSupportButterKnife();
		mSupportEventBus = options.isSupportEventBus();
		setContentView();
		if (mSupportButterKnife) {
			ButterKnife.bind(this);
		}
		if (mSupportEventBus) {
			EventBus.getDefault().register(this);
		}
		// initViews runs first, so initData can use the views it sets up.
		initViews();
		initData();
	}

	abstract protected void setContentView();

	protected void initViews() {
	}

	protected void initData() {
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		if (mSupportEventBus) {
			EventBus.getDefault().unregister(this);
		}
		if (mSupportButterKnife) {
			ButterKnife.unbind(this);
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		super.onDestroy();
	}

	/** Subscribers touch views, and callers post from OkHttp's threads too: deliver on the main thread. */
	protected void postEvent(final Object event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(event);
			}
		});
	}

	/**
	 * Posted through mHandler so it can be called from any thread.
	 */
	protected void showToast(final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DialogUtils.showToast(BaseActivity.this, message);
			}
		});
	}

	protected void showProgressDialog() {
		showProgressDialog("");
	}

	protected void showProgressDialog(final String message) {
		showProgressDialog(message, null);
	}

	/**
	 * The dialog can be cancelled by the user only when a cancel listener is given.
	 */
	protected void showProgressDialog(final String message, final DialogInterface.OnCancelListener cancelListener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				try {
					if (mProgressDialog == null) {
						mProgressDialog = new CustomProgressDialog(BaseActivity.this);
					}
					mProgressDialog.setMessage(message);
					mProgressDialog.setCancelable(cancelListener != null);
					mProgressDialog.setOnCancelListener(cancelListener);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Always posted, so it also hides a dialog whose show is still queued.
	 */
	protected void hideProgressDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// Cleared so the next show builds a fresh dialog.
					mProgressDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
