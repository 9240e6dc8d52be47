/*
 * Builds image URLs and keys for named storage buckets and reads image dimensions encoded as
 * fixed-width digits in file names. getKey forms a "bucket.id" key, and the getImageUrl family
 * appends bucket, key and an optional variant segment to API.URL_IMAGE_LOAD. getImageScale and
 * convertThumbnailUrl parse the width and height digits out of a name, and formatUrl writes them
 * back as four digits each.
 */
package com.minotia.activity;

import android.text.TextUtils;

import com.minotia.api.API;

import java.text.DecimalFormat;

public class ImageBuilder {

	public static final String BUCKET_USER = "user";

	public static final String BUCKET_ARTICLE = "article";

	public static final String BUCKET_RESOURCE = "resource";

	public static final String BUCKET_NOTES = "notes";

	private static final int BASE_WIDTH = 300;

	private static final int BASE_HEIGHT = 300;

	public static float getImageScale(String[] images) {
		float scale = 0.0f;
		if (images != null && images.length != 0) {
			scale = getImageScale(images[0]);
		}
		return scale;
	}

	/**
	 * Reads the eight characters before the last dot as height then width; e.g. "...06000800.jpg"
	 * gives 800 / 600 ≈ 1.33. A short name or non-digit text leaves the scale at 0.
	 */
	public static float getImageScale(String imageUrl) {
		float scale = 0.0f;
		if (!TextUtils.isEmpty(imageUrl)) {
			int suffixIndex = imageUrl.lastIndexOf(".");
			if (suffixIndex > 8) {
				String value = imageUrl.substring(suffixIndex - 8, suffixIndex);
				try {
					float width = Float.valueOf(value.substring(4, 8));
					float height = Float.valueOf(value.substring(0, 4));
					scale = width / height;
				} catch (Exception e) {
				}
			}
		}
		return scale;
	}

	/**
	 * For example getKey(BUCKET_USER, 42) returns "user.42".
	 */
	public static String getKey(String bucket, long id) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(bucket);
		buffer.append(".");
		buffer.append(id);
		return buffer.toString();
	}

	public static String getImageListUrl(String bucket, String key) {
		StringBuffer buffer = new StringBuffer(API.URL_IMAGE_LIST);
		buffer.append(bucket);
		buffer.append("/" + key);
		buffer.append("/t");
		return buffer.toString();
	}

	/**
	 * Same result as getImageUrl(bucket, key): both ask for the "t" variant.
	 */
	public static String getThumbnailUrl(String bucket, String key) {
		return getImageUrl(bucket, key, "t");
	}

	public static String getImageUrl(String bucket, String key) {
		return getImageUrl(bucket, key, "t");
	}

	public static String getResourceThumbnail(String key) {
		return getThumbnailUrl(BUCKET_RESOURCE, key);
	}

	public static String getResourceImage(String key) {
		return getImageUrl(BUCKET_RESOURCE, key, "m");
	}

	/**
	 * An empty or null variant leaves off the trailing "/variant" segment.
	 */
	public static String getImageUrl(String bucket, String key, String variant) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(API.URL_IMAGE_LOAD);
		buffer.append(bucket);
		buffer.append("/" + key);
		if (!TextUtils.isEmpty(variant)) {
			buffer.append("/" + variant);
		}
		return buffer.toString();
	}

	/**
	 * Reads width from name characters 4–8 and height from 8–12; "w08000600.jpg" gives 800×600 and
	 * becomes "t03000225.jpg", keeping the ratio with the longer side at 300. When both sides are
	 * ≤300, every "w" in the name becomes "t". Any parse failure returns the URL unchanged.
	 */
	public static String convertThumbnailUrl(String url) {
		try {
			String imageName = url.substring(url.lastIndexOf("/") + 1);
			int width = Integer.parseInt(imageName.substring(4, 8));
			int height = Integer.parseInt(imageName.substring(8, 12));
			if (width <= BASE_WIDTH && height <= BASE_HEIGHT) {
				String thumbnailName = imageName.replace("w", "t");
				url = url.replace(imageName, thumbnailName);
			} else {
				int thumbnailWidth = (width >= height) ? BASE_WIDTH
						: (int) (((double) width / (double) height) * BASE_WIDTH);
				int thumbnailHeight = (width > height) ? (int) (((double) height / (double) width) * BASE_HEIGHT)
						: BASE_HEIGHT;
				url = url.replace(formatUrl("w", width, height),
						formatUrl("t", thumbnailWidth, thumbnailHeight));
			}
		} catch (Exception e) {
		}
		return url;
	}

	/**
	 * Pads each value to exactly four digits without grouping, so 225 becomes "0225".
	 */
	private static String formatUrl(String version, int width, int height) {
		DecimalFormat formatter = new DecimalFormat();
		formatter.setMinimumIntegerDigits(4);
		formatter.setMaximumIntegerDigits(4);
		formatter.setGroupingUsed(false);
		StringBuffer buffer = new StringBuffer(version);
		buffer.append(formatter.format(width));
		buffer.append(formatter.format(height));
		return buffer.toString();
	}

}
