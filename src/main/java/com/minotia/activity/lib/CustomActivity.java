package com.minotia.activity.lib;

import android.support.annotation.LayoutRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoro.lib.imageloader.ImageLoader;
import com.minotia.R;

/**
 * Adds an image loader, an optional toolbar with a centred title and an Up arrow, and loading and
 * error views, with every visibility change posted to mHandler.
 */
abstract public class CustomActivity extends BaseActivity {

	protected ImageLoader mImageLoader;

	private TextView mToolbarTitle;

	private View mLoadingView;
	private View mErrorView;

	/**
	 * Called inside setContentView, so the loader exists before initViews; a subclass may replace
	 * it.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(this, R.mipmap.ic_launcher);
		}
	}

	/**
	 * With a toolbar, the layout goes below a Toolbar that becomes the support action bar; its
	 * title is set with setToolbarTitle and its Up arrow finishes the screen. The layout itself
	 * must then hold no toolbar.
	 */
	protected void setContentView(@LayoutRes int layoutResID, boolean withToolbar) {
		if (!withToolbar) {
			setContentView(layoutResID);
			return;
		}
		setContentView(R.layout.lib_toolbar_layout);
		ViewGroup content = (ViewGroup) findViewById(R.id.lib_content_layout);
		getLayoutInflater().inflate(layoutResID, content, true);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	protected void setToolbarTitle(String title) {
		if (mToolbarTitle != null) {
			mToolbarTitle.setText(title);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Uses the layout's own progress_view when it has one, otherwise a spinner laid over the
	 * content.
	 */
	protected void showLoadingView() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mLoadingView == null) {
					mLoadingView = findViewById(R.id.progress_view);
					if (mLoadingView == null) {
						mLoadingView = addOverlay(R.layout.lib_loading_view);
					}
				}
				mLoadingView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Before any showLoadingView this does nothing, as in CustomFragment.
	 */
	protected void hideLoadingView() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Covers the content; a tap hides it and calls onReload().
	 */
	protected void showErrorView() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mErrorView == null) {
					mErrorView = addOverlay(R.layout.lib_error_view);
					mErrorView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mErrorView.setVisibility(View.GONE);
							onReload();
						}
					});
				}
				mErrorView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Adds the view on top of the content, below the toolbar when there is one.
	 */
	private View addOverlay(@LayoutRes int layoutResID) {
		ViewGroup parent = (ViewGroup) findViewById(R.id.lib_content_layout);
		if (parent == null) {
			parent = (ViewGroup) findViewById(android.R.id.content);
		}
		View view = getLayoutInflater().inflate(layoutResID, parent, false);
		parent.addView(view);
		return view;
	}

	protected void onReload() {
	}
}
