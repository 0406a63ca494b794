/*
 * Supplies a ViewPager with one page per holder in a list. instantiateItem adds the holder's view
 * to the container and returns that view as the page key. isViewFromObject matches views to keys
 * by identity, and destroyItem removes the view again. The holder list may be unset, and the pager
 * then sees no pages.
 */
package com.torteren.velvivio.views.viewPager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per holder, showing the holder's view.
 */
public class BasePagerAdapter<VH extends BaseViewPagerHolder> extends PagerAdapter {

    private List<VH> holders;

    public BasePagerAdapter() {
    }

    public BasePagerAdapter(List<VH> holders) {
        this.holders = holders;
    }

    public List<VH> getHolders() {
        return holders;
    }

    public VH getHolder(int position) {
        return holders.get(position);
    }

    /**
     * Only swaps the list; the pager is not notified here.
     */
    public void setHolders(List<VH> holders) {
        this.holders = holders;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the adapter can be attached before setHolders.
        return holders == null ? 0 : holders.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The key of each page is its view, so plain reference equality is enough.
        return arg0 == arg1;
    }

    /**
     * getView is called once per instantiation; some holders build a new view on every call.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = holders.get(position).getView();
        container.addView(item);
        // The returned view is the object later passed to isViewFromObject and destroyItem.
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
