/*
 * Page size and page number; the no-argument constructor gives 10 and 1, and neither the
 * constructors nor the setters check values, so zero or negatives pass through.
 */
package com.rensanex.cpp.cp.ap.domain;

/**
 * 分页信息。
 */
public class Pager {
	private int pageSize = 10;
	private int currentPage = 1;

	public Pager() {
	}

	public Pager(int pageSize, int currentPage) {
		this.pageSize = pageSize;
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
}
