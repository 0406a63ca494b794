/*
 * Abstract base whose subclasses build and return one pager page's view.
 */
package com.torteren.velvivio.views.viewPager;

import android.view.View;

public abstract class BaseViewPagerHolder {

	/**
	 * 获取对应页面显示在ViewPager上面的View
	 */
	public abstract View getView() ;
    
}
