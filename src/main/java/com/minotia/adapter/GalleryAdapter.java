/*
 * Binds image addresses into gallery items. For each item, convert sets a 10dp right margin,
 * attaches a click handler and loads the thumbnail form of the address while a progress view
 * shows. Clicks go to the listener from setImageListener when one is set; otherwise they open the
 * image pager over the full array at the clicked position.
 */
package com.minotia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannoro.lib.adapter.CustomAdapter;
import com.lannoro.lib.adapter.ViewHolder;
import com.lannoro.lib.imageloader.ImageLoader;
import com.lannoro.lib.util.DensityUtils;
import com.minotia.R;
import com.minotia.activity.ImageBuilder;
import com.minotia.activity.IntentBuilder;
import com.minotia.imageloader.CustomImageLoadingListener;

import java.util.Arrays;
import java.util.List;

public class GalleryAdapter extends CustomAdapter<String> {

	private String[] mImages;
	private ImageLoader mImageLoader;
	private View.OnClickListener mImageListener;

	public GalleryAdapter(Context context, List<String> images, ImageLoader imageLoader) {
		// Turns the list into an array so that both constructors store the same kind of data.
		this(context, images.toArray(new String[images.size()]), imageLoader);
	}

	public GalleryAdapter(Context context, String[] images, ImageLoader imageLoader) {
		// Arrays.asList is backed by the given array, so the adapter rows and the mImages array
		// handed to the pager hold the same elements.
		super(context, R.layout.common_gallery_item, Arrays.asList(images));
		this.mImages = images;
		this.mImageLoader = imageLoader;
	}

	/**
	 * Read on every bind, so it applies to rows bound after the call; the single listener is
	 * shared by all items and receives the clicked view, not a position.
	 */
	public void setImageListener(View.OnClickListener listener) {
		this.mImageListener = listener;
	}

	@Override
	public void convert(ViewHolder holder, final int position, String item) {
		// Assumes the item's parent gives it LinearLayout params; any other params type makes this
		// cast throw.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.getConvertView().getLayoutParams();
		layoutParams.setMargins(0, 0, DensityUtils.dip2px(mContext, 10.0F), 0);

		ImageView imageView = holder.getView(R.id.gallery_image);
		if (mImageListener != null) {
			imageView.setOnClickListener(mImageListener);
		} else {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured as final per bind, so a recycled row gets a fresh
					// handler with its new position.
					IntentBuilder.startImagePagerActivity(mContext, mImages, position);
				}
			});
		}

		// Loads the thumbnail form of the address, not the full image, and passes the item's
		// progress view to the listener.
		mImageLoader.loadImage(ImageBuilder.convertThumbnailUrl(item), imageView, new CustomImageLoadingListener(holder.getView(R.id.image_progress), true) {
			@Override
			public void onFailed(String imageUri, ImageView view) {
				super.onFailed(imageUri, view);
			}
		});
	}

}
