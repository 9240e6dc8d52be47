package com.minotia.pickerview.listener;

import com.minotia.pickerview.widget.WheelView;

/**
 * 滚动监听
 */

public interface OnWheelScrollListener {

	/**
	 * 滚动开始
	 * @param wheel
	 *        the wheel view
	 */
	public void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滚动结束
	 * @param wheel
	 *        the wheel view
	 */
	public void onScrollingFinished(WheelView wheel);
}
