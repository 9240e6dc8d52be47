package com.minotia.bean.lib;

import java.util.ArrayList;

/**
 * currentPage holds an item offset, not a page number. It advances in steps of pageSize (10 by default).
 */
public class BaseListModel<T> {
	
	private static int FIRST_PAGE = 0;
	private static int DEFAULT_PAGE_SIZE = 10;
	
	protected int total;
	protected int currentPage;
	protected int pageSize;
	protected ArrayList<T> data;

	public BaseListModel() {
		currentPage = FIRST_PAGE;
		pageSize = DEFAULT_PAGE_SIZE;
		data = new ArrayList<T>();
	}

	public BaseListModel(int pageSize) {
		this();
		this.pageSize = pageSize;
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	public int getCount() {
		return data.size();
	}

	public boolean isExistData() {
		// True when total is at least pageSize, a multiple of it, and not below the item count. For
		// example, with pageSize 10, total 20 gives true and total 15 gives false.
		return (total >= pageSize && (total % pageSize == 0) && (getCount() <= total));
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getFirstPage() {
		return FIRST_PAGE;
	}

	public int getPage() {
		return currentPage;
	}

	public int getNextPage() {
		return currentPage + pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public ArrayList<T> getData() {
		return data;
	}

	public void clearData() {
		data.clear();
	}

	public void reset() {
		total = 0;
		currentPage = FIRST_PAGE;
		data.clear();
	}

	public void initData(int total, ArrayList<T> data) {
		this.data.clear();
		this.data.addAll(data);
		this.total = total;
		calculationCurrentPage();
	}

	public boolean addAll(ArrayList<T> data) {
		boolean appendStatus = this.data.addAll(data);
		// total grows by the appended count, while initData takes total from the caller.
		this.total += data.size();
		calculationCurrentPage();
		return appendStatus;
	}

	/**
	 * For example, 30 items with pageSize 10 give currentPage 20, so getNextPage returns 30. At
	 * most pageSize items give 0.
	 */
	protected void calculationCurrentPage() {
		if (this.data.size() > pageSize) {
			currentPage = this.data.size() - pageSize;
		} else {
			currentPage = FIRST_PAGE;
		}
	}

}
