package com.velvivio.customviews.pager;

/**
 * The same adapter as com.torteren.velvivio.views.viewPager.BasePagerAdapter, for this
 * package's holders.
 */
public class BasePagerAdapter<VH extends BaseViewPagerHolder> extends com.torteren.velvivio.views.viewPager.BasePagerAdapter<VH> {
}
