/*
 * Full-screen, swipeable viewer for an array of image URLs passed in the intent, opened at a given
 * index. Empty URLs are dropped before the pager adapter is built. Each page is a zoomable
 * PhotoView that loads its URL and closes the activity when tapped. A "current of total" label is
 * updated on each page change.
 */
package com.minotia.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.imageloader.CustomImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImagePagerActivity extends CustomActivity {

	private ViewPager pager;

	private TextView indicator;

	private ImagePagerAdapter adapter;

	/**
	 * Shared by every page: tapping any image closes the viewer.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_image_pager);
	}

	@Override
	protected void initData() {
		super.initData();

		// The index refers to the list after empty URLs are removed, so it can point past or
		// beside the intended image when the array contains empty entries.
		int index = getIntent().getIntExtra("com.minotia.ImageIndex", 0);
		String[] images = getIntent().getStringArrayExtra(
				"com.minotia.Images");
		if (images == null || images.length == 0) {
			finish();
		}

		pager = (ViewPager) findViewById(R.id.image_pager);
		indicator = (TextView) findViewById(R.id.indicator);
		List<String> imageList = new ArrayList<>();
		// The null guard keeps construction going without a NullPointerException even when
		// finish() has just been requested.
		if (images != null) {
			for (String image : images) {
				if (!TextUtils.isEmpty(image)) {
					imageList.add(image);
				}
			}
		}
		adapter = new ImagePagerAdapter(imageList);
		pager.setAdapter(adapter);
		pager.setCurrentItem(index);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		updateIndicator(index);
	}

	/**
	 * With a single image the label is never set, so it keeps whatever the layout gives it; index
	 * is zero-based and shown one-based, e.g. 0 of 3 shows as 1 and 3.
	 */
	private void updateIndicator(int index) {
		int total = adapter.getCount();
		if (total > 1) {
			String text = getString(R.string.image_indicator, index + 1, total);
			indicator.setText(text);
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private List<String> imageList = new ArrayList<>();

		private LayoutInflater inflater;

		public ImagePagerAdapter(List<String> images) {
			imageList = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		/**
		 * Returns null for a position past the end instead of throwing.
		 */
		private String getItem(int position) {
			return getCount() > position ? imageList.get(position) : null;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.image_pager_item,
					view, false);
			assert imageLayout != null;
			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			final View loading = imageLayout.findViewById(R.id.loading);
			mImageLoader.loadImage(getItem(position), imageView,
					new CustomImageLoadingListener(loading));
			imageView.setOnClickListener(listener);
			view.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// The page layout itself is the key object, which is why isViewFromObject compares the
			// view to it directly.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}

}
