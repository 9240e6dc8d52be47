package com.minotia.pickerview.listener;

import com.minotia.pickerview.widget.WheelView;

/**
 * 数据改变监听
 */

public interface OnWheelChangedListener {

	/**
	 * 数据改变时
	 * @param wheel
	 *       the wheel view whose state has changed
	 * @param oldValue
	 *       the old value of current item
	 * @param newValue
	 *       the new value of current item
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
