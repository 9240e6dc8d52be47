/*
 * Shows the pages of a PagerAdapter in a ViewPager with a circle indicator, and can advance the
 * pages on a timer. startPlay builds a Handler and a Runnable that moves to the next page, wraps
 * from the last page to the first, and reposts itself every timeDelay while mStopSliding is false.
 * stopPlay, a drag or detaching from the window cancels it, and lifting the finger or reattaching
 * starts it again. When the view sits inside a ScrollView, a touch listener on the pager also
 * decides whether a drag belongs to the pager or to the ScrollView.
 */
package com.lannoro.lib.ui.slide;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.lannoro.lib.R;

import java.lang.reflect.Field;

public class SlideShowView extends FrameLayout {

	/**
	 * Default gap between automatic page changes, in milliseconds as passed to postDelayed.
	 */
	private static final int ANIM_VIEWPAGER_DELAY = 5000;

	private CirclePageIndicator mIndicator;
	private LayoutInflater mInflater;
	private ViewPager mViewPager;
	private ScrollView mScrollView;
	private ViewPager.OnPageChangeListener mPagerPageChangeListener;
	private PagerAdapter mAdapter;
	/**
	 * 切换图片
	 */
	private Handler mHandler;
	/**
	 * 两次切换数据的时间
	 */
	private int timeDelay = ANIM_VIEWPAGER_DELAY;
	/**
	 * 定时切换图片
	 */
	private Runnable mAnimateViewPager;
	/**
	 * Whether checkScrollView found a ScrollView ancestor; the touch handling uses mScrollView
	 * only when this is true.
	 */
	private boolean mHasScroll;
	/**
	 * Set by stopPlay and by a drag, and cleared by startPlay; the posted Runnable checks it
	 * before moving a page.
	 */
	private boolean mStopSliding = false;

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideShowView(Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		mInflater = LayoutInflater.from(context);
		init();
	}

	public void setAdapter(PagerAdapter adapter) {
		setAdapter(adapter, null);
	}
	
	public CirclePageIndicator getIndicator() {
		return this.mIndicator;
	}
	
	public void setAdapter(PagerAdapter adapter, ViewPager.PageTransformer pageTransformer) {
		mAdapter = adapter;
		mViewPager.setAdapter(adapter);
		// With one page or none, no transformer is set and the indicator is not bound to the
		// pager.
		if (adapter.getCount() > 1) {
			if (pageTransformer != null) {
				initViewPagerScroller();
				mViewPager.setPageTransformer(true, pageTransformer);
			}
			mIndicator.setViewPager(mViewPager);
		}
	}

	/**
	 * 设置切换速度
	 */
	private void initViewPagerScroller() {
		try {
			// Reaches ViewPager's private scroller and static interpolator by reflection and swaps
			// in a CustomDurationScroller that uses the same interpolator; any failure is printed
			// and the pager keeps its own scroller.
			Field scrollerField = mViewPager.getClass().getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = mViewPager.getClass().getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			CustomDurationScroller scroller = new CustomDurationScroller(getContext(),
					(Interpolator) interpolatorField.get(null));
			scrollerField.set(mViewPager, scroller);
			/* 设置viewpager的切换速度 */
			scroller.setScrollDuration(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mPagerPageChangeListener = listener;
		// A null listener is stored but not registered.
		if (mPagerPageChangeListener != null) {
			mViewPager.addOnPageChangeListener(mPagerPageChangeListener);
		}
	}

	public void startPlay(final int time) {
		// The new delay stays in timeDelay and applies to every later tick and restart.
		timeDelay = time;
		startPlay();
	}

	public void startPlay() {
		if (mAdapter != null && mAdapter.getCount() > 1) {
			// Removes the runnable already posted, so only one timer runs.
			stopPlay();
			mStopSliding = false;
			// Built fresh on each start, so the Runnable uses the page count at this moment.
			initAnimateViewPager(mAdapter.getCount());
			mHandler.postDelayed(mAnimateViewPager, timeDelay);
		}
	}

	public void stopPlay() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mAnimateViewPager);
		}
		// Set even when there is no Handler, so onAttachedToWindow will not restart sliding after
		// an explicit stop.
		mStopSliding = true;
	}

	private void init() {
		mInflater.inflate(R.layout.indicator_slideshow, this, true);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// At construction the view has no parent yet, so this usually finds no ScrollView;
		// onAttachedToWindow checks again.
		checkScrollView();
		mViewPager.setOnTouchListener(new OnTouchListener() {
			// Minimum travel, in raw screen pixels, before a drag is given to the pager or to the
			// ScrollView.
			int dragthreshold = 50;
			int downX;
			int downY;

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = (int) event.getRawX();
						downY = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						if (mHasScroll) {
							final int distanceX = Math.abs((int) event.getRawX() - downX);
							final int distanceY = Math.abs((int) event.getRawY() - downY);

							// Example: a move of 20 across and 80 down is vertical, so the
							// ScrollView may scroll; a move of 80 across and 20 down keeps the
							// ScrollView from intercepting and leaves the swipe to the pager.
							if (distanceY > distanceX && distanceY > dragthreshold) {
								mViewPager.getParent().requestDisallowInterceptTouchEvent(false);
								mScrollView.getParent().requestDisallowInterceptTouchEvent(true);
							} else if (distanceX > distanceY && distanceX > dragthreshold) {
								mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
								mScrollView.getParent().requestDisallowInterceptTouchEvent(
										false);
							}
						}
						// The first move pauses auto sliding; ACTION_UP or ACTION_CANCEL resumes it.
						if (mHandler != null && !mStopSliding) {
							mStopSliding = true;
							mHandler.removeCallbacks(mAnimateViewPager);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (mHasScroll) {
							mScrollView.getParent().requestDisallowInterceptTouchEvent(false);
							mViewPager.getParent().requestDisallowInterceptTouchEvent(false);
						}
						// Restarts the timer after any touch, including a plain tap.
						startPlay();
						break;
					default:
						break;
				}
				// Returning false lets the ViewPager handle every event itself.
				return false;
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The parents are known only once attached.
		checkScrollView();
		// Resumes the sliding that a detach paused.
		if (mHandler != null && !mStopSliding) {
			startPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pauses the sliding, so the runnable stops reposting itself for a view that is gone.
		if (mHandler != null) {
			mHandler.removeCallbacks(mAnimateViewPager);
		}
		super.onDetachedFromWindow();
	}

	private void checkScrollView() {
		ScrollView scroll = null;
		// Walks up from the direct parent and stops at the first ScrollView or at the root.
		ViewParent parent = getParent();
		do {
			if (parent instanceof ScrollView) {
				scroll = (ScrollView) parent;
				break;
			}
			if (parent == null) {
				break;
			}
			parent = parent.getParent();
		} while (parent != null);

		mScrollView = scroll;
		mHasScroll = mScrollView != null;
	}

	private void initAnimateViewPager(final int size) {
		mHandler = new Handler();
		mAnimateViewPager = new Runnable() {
			@Override
			public void run() {
				if (!mStopSliding) {
					// At the last page it returns to the first; with 4 pages the order is 0, 1, 2,
					// 3, 0.
					if (mViewPager.getCurrentItem() == size - 1) {
						mViewPager.setCurrentItem(0);
					} else {
						mViewPager.setCurrentItem(
								mViewPager.getCurrentItem() + 1, true);
					}
					// Reposts only while sliding is on, so once mStopSliding is set the loop ends
					// at the next run.
					mHandler.postDelayed(mAnimateViewPager, timeDelay);
				}
			}
		};
	}
}
