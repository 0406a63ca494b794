/*
 * Tracks paging: the current page (starting at 1), the page size (20), a more-data flag and a bit
 * set of states kept in CURRENT_STATE.
 */
package com.torteren.velvivio.web.entity;

public class Pager {
	protected int CURRENT_STATE = 0;
	int currentPage = 1;
	int pageCount = 20;
	boolean hasMoreData = true;
	public int getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public void incCurrentPage(){
		currentPage++;
	}
	/**
	 * Only the page number and the more-data flag are reset. pageCount and the state bits stay as
	 * they were.
	 */
	public void reset(){
		currentPage = 1;
		hasMoreData = true;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public boolean hasMoreData() {
		return hasMoreData;
	}
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}
	/**
	 * True when any bit of state is set. For example, with CURRENT_STATE 0b101, hasState(0b100) is
	 * true and hasState(0b010) is false.
	 */
	public boolean hasState(int state){
		return (this.CURRENT_STATE & state) > 0;
	}
	public void setState(int state){
		this.CURRENT_STATE |= state;
	}
	/**
	 * XOR flips each bit in state. Toggling a set bit clears it, and toggling twice restores it.
	 */
	public void toggleState(int state){
		this.CURRENT_STATE ^= state;
	}
	public void clearState(int state){
		this.CURRENT_STATE &= ~state;
	}
}
