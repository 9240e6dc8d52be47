package com.minotia.pickerview.adapter;

/**
 * 转轮对应的适配器
 */

public interface WheelAdapter {

	/**
	 * 获取数组条目数量
	 * @return
	 *  the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * 根据index获取条目当前内容
	 * @param index
	 *  the item index
	 * @return
	 *  the wheel item text or null
	 */
	public String getItem(int index);
	
	/**
	 * index间最大长度
	 * @return
	 *  the maximum length of wheel item text
	 */
	public int getMaximumLength();
}
