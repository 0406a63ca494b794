/*
 * Supplies ExViewPager with page content and the current index, which the pager moves on each
 * switch. getCount bounds drags and container fills. getView builds or reuses each container's
 * single child, and subclasses may override the progress, release and selection hooks.
 */
package com.torteren.velvivio.views;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.AnimatorSet;

public abstract class ExViewPagerAdapter {
	
	protected final int VIEW_TAG_TYPE = 0;
	protected ExViewPager exViewPager;

	/**
	 * setPosition alone does not redraw; refresh must follow it.
	 */
	protected int innerCurrentPosition = 0;

	protected void incPosition() {
		innerCurrentPosition++;
	}

	protected void decPosition() {
		innerCurrentPosition--;
	}

	public int getPosition() {
		return innerCurrentPosition;
	}

	public void setPosition(int newPosition) {
		innerCurrentPosition = newPosition;
	}

	/**
	 * 获取数据数量
	 * 
	 * @return
	 */
	public abstract int getCount();

	public final void bind(ExViewPager exViewPager) {
		this.exViewPager = exViewPager;
	}

	protected int getViewType(int position) {
		return 0;
	}

	/**
	 * 更新视图
	 * 
	 * @param container
	 * @param convertView
	 * @return
	 */
	public abstract View getView(ViewGroup container, View convertView, int position);

	protected boolean canDragToRight() {
		return innerCurrentPosition < getCount() - 1;
	}

	protected boolean canDragToLeft() {
		return innerCurrentPosition > 0;
	}

	protected void onRelease() {

	}

	protected boolean canInitContainerView(int position) {
		if (position < 0 || position >= getCount()) {
			return false;
		}
		return true;
	}

	protected void onPageSelected(int position) {
	}

	protected void initContainerView(ViewGroup container, int position) {
		int type = getViewType(position);
		boolean hasCache = false;
		// The view type is kept as the container tag. A match passes the existing first child to
		// getView for in-place update; otherwise the container is emptied and the returned view is
		// added. With the default type 0, only the first fill adds a view.
		if (container.getTag() == null || ((Integer) container.getTag()) != type) {
			hasCache = false;
		} else {
			hasCache = true;
		}
		View convertView = getView(container, hasCache ? container.getChildAt(0) : null, position);
		if (!hasCache) {
			if (container.getChildCount() > 0) {
				container.removeAllViews();
			}
			container.setTag(type);
			container.addView(convertView);
		}
	}

	public void onPageTransfer(int state, int centerPosition, float centerFactor, int sidePosition, float sideFactor) {
	}

	public AnimatorSet onPageTransferRelease(int state, int centerPosition, float centerFactor, int sidePosition,
			float sideFactor) {
		return null;
	}

	/**
	 * Does nothing until setAdapter has bound a pager.
	 */
	public final void refresh() {
		if (exViewPager != null) {
			exViewPager.refresh();
		}
	}

}
