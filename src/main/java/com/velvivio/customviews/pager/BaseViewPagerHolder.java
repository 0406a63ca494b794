package com.velvivio.customviews.pager;

/**
 * Supplies the view that one ViewPager page shows; the same holder as
 * com.torteren.velvivio.views.viewPager.BaseViewPagerHolder.
 */
public abstract class BaseViewPagerHolder extends com.torteren.velvivio.views.viewPager.BaseViewPagerHolder {
}
