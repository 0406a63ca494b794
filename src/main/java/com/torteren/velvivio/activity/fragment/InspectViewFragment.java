/*
 * Shows up to four inspection categories as a row of icon tabs above a pager whose pages list each
 * category's description lines, and advances the pager on a timer. The icon list comes from the
 * activity's config, falling back to JSON cached under a fixed key. onCreateView then binds the
 * views, builds the pages and wires the clicks, and onActivityCreated starts the timer. The
 * handler runnable, the page-change listener and the click handler share lastClickTime and the
 * pager's scroll state, so a user tap or a finished settle pushes the next automatic advance back.
 */
package com.torteren.velvivio.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvivio.customviews.pager.BasePagerAdapter;
import com.velvivio.customviews.pager.BaseViewPagerHolder;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.tools.HackyViewPager;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.db.HttpCacheTable;
import com.torteren.velvivio.web.entity.InspectIcon;

import java.util.ArrayList;
import java.util.List;

public class InspectViewFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Sentinel meaning no tap or settle has been recorded since the timer last ran.
	 */
	static final long DEFAULT_LAST_CLICK_TIME = -1;
	ViewPager viewPager;
	InspectPagerAdapter adapter;
	List<ImageView> imageViewList;
	List<TextView> textViewList;
	List<View> hintList;
	List<InspectIcon> inspectIconList;
	InspectPageOnChangeListener pageOnChangeListener;
    /**
     * Number of pages actually built. At zero the runnable neither advances nor reposts, which
     * stops the timer.
     */
    int pageCount = 0;
    Handler handler = new Handler();
    long defaultDelay = 3000;//默认滑动间隔
    /**
     * Set by a tap on an icon or by the pager settling to idle. The timer runnable clears it once
     * it has used it to compute a longer delay.
     */
    long lastClickTime = DEFAULT_LAST_CLICK_TIME;//上次点击时间
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty or missing config falls back to the cache. If the cached value is also absent
		// the list can still be null, which initData treats as nothing to show.
		inspectIconList = getBaseActivity().getConfigObj().getInspect_icon();
		if(inspectIconList == null || inspectIconList.size() == 0){
		    HttpCacheTable cacheTable = new HttpCacheTable(getActivity());
		    Gson gson = new Gson();
		    inspectIconList = gson.fromJson(cacheTable.getValue("KEY_INSPECT_ICON"),new TypeToken<List<InspectIcon>>(){}.getType());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setLayout(inflater.inflate(R.layout.combine_inspect_view,container,false));
		initView();
		initData();
		initEvent();
		return getLayout();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Removing any pending runnable first keeps a single timer chain if this runs again for
		// the same fragment.
		handler.removeCallbacks(changeCurrentPageRunnable);
		delayChangeCurrentPage(defaultDelay);
	}

	private void initView(){
		imageViewList = new ArrayList<ImageView>();
		imageViewList.add((ImageView)findViewById(R.id.combine_inspect_view_img1));
		imageViewList.add((ImageView)findViewById(R.id.combine_inspect_view_img2));
		imageViewList.add((ImageView)findViewById(R.id.combine_inspect_view_img3));
		imageViewList.add((ImageView)findViewById(R.id.combine_inspect_view_img4));
		textViewList = new ArrayList<TextView>();
		textViewList.add((TextView)findViewById(R.id.combine_inspect_view_txt1));
		textViewList.add((TextView)findViewById(R.id.combine_inspect_view_txt2));
		textViewList.add((TextView)findViewById(R.id.combine_inspect_view_txt3));
		textViewList.add((TextView)findViewById(R.id.combine_inspect_view_txt4));
		hintList = new ArrayList<View>();
		hintList.add(findViewById(R.id.combine_inspect_view_hint1));
		hintList.add(findViewById(R.id.combine_inspect_view_hint2));
		hintList.add(findViewById(R.id.combine_inspect_view_hint3));
		// Only three hint views exist for the four icon slots.
		viewPager = (HackyViewPager)findViewById(R.id.combine_inspect_view);
	}

	
	public void initData(){
		// With no icons the whole layout is hidden and pageCount stays zero, so no page ever
		// auto-advances.
		if(!(inspectIconList==null || inspectIconList.size()==0)){
		    int maxIcon = imageViewList.size();
            List<ViewHolder> holders = new ArrayList<ViewHolder>();
            adapter = new InspectPagerAdapter();
            pageCount = 0;
    		// Stops at whichever is smaller, the icon count or the four slots; for example six
    		// icons give pageCount 4 and two icons give 2.
    		for(int i = 0;i<inspectIconList.size() && i<maxIcon;i++){
    		    pageCount++;
    		    InspectIcon inspectIcon = inspectIconList.get(i);
    			textViewList.get(i).setText(inspectIcon.getName());
    			// Page 0 is the pager's initial page, so its tab starts with the second icon and
    			// the checked color, while the others take the first icon and their default color.
    			if(i == 0){
    				ImageLoaderManager.getLoader().displayImage(inspectIcon.getSecondIcon(),imageViewList.get(i));
    				textViewList.get(i).setTextColor(getResources().getColor(R.color.car_detail_inspect_txt_checked));
    			}else{
    				ImageLoaderManager.getLoader().displayImage(inspectIcon.getFirstIcon(),imageViewList.get(i));
    			}
    			// Hint i is shown for each built slot below the last slot index, so with two icons
    			// hints 0 and 1 appear.
    			if(i < maxIcon -1){
    				hintList.get(i).setVisibility(View.VISIBLE);
    			}
    			holders.add( new ViewHolder(inspectIcon));
    		}
    		adapter.setHolders(holders);
    		viewPager.setAdapter(adapter);
    		pageOnChangeListener = new InspectPageOnChangeListener();
    		viewPager.setOnPageChangeListener(pageOnChangeListener);
		}else{
			mLayout.setVisibility(View.GONE);
		}
	}
	
	private void initEvent(){
		for(View view:imageViewList){
			view.setOnClickListener(this);
		}
	}
	
	private void delayChangeCurrentPage(long delay){
	    handler.postDelayed(changeCurrentPageRunnable, delay);
	}
	
	private Runnable changeCurrentPageRunnable = new Runnable() {

        @Override
        public void run() {
            // Once the fragment is detached the runnable returns without reposting, which ends the
            // loop.
            if(isAdded() && pageCount!=0){
                int current = viewPager.getCurrentItem();
                // Wraps around to the first page, for example from page 2 of 3 to page 0.
                int next = (current + 1) % pageCount;
                if (lastClickTime == DEFAULT_LAST_CLICK_TIME) {
                    // Skips the advance while the user is dragging or the pager is still settling,
                    // but keeps the timer going.
                    if (pageOnChangeListener.getState() == ViewPager.SCROLL_STATE_IDLE) {
                        viewPager.setCurrentItem(next);
                    }
                    delayChangeCurrentPage(defaultDelay);
                }  else {
                    // Waits the normal interval counted from the recorded time, plus two extra
                    // seconds. For example, a tap 1000 ms before this run gives 3000 - 1000 + 2000
                    // = 4000 ms. A settle caused by the timer's own advance also records a time,
                    // so that cycle is stretched the same way.
                    long newDelay = defaultDelay - (System.currentTimeMillis() - lastClickTime) + 2000;
                    lastClickTime = DEFAULT_LAST_CLICK_TIME;
                    delayChangeCurrentPage(newDelay);
                }
            }
        }
    };

	/**
	 * One pager page per icon, built as a LinearLayout holding one inflated text view per
	 * description line.
	 */
	class ViewHolder extends BaseViewPagerHolder{
		InspectIcon inspectIcon;

		public ViewHolder(InspectIcon inspectIcon) {
			super();
			this.inspectIcon = inspectIcon;
		}

		@Override
		public View getView() {
			LinearLayout layout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.item_linearlayout, null);
			for(String txt:inspectIcon.getDescription()){
				TextView textView = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.item_text_view, null);
				textView.setText(txt);
				layout.addView(textView);
			}
			return layout;
		}
		
	}
	
	class InspectPagerAdapter extends BasePagerAdapter<ViewHolder>{
		
	}
	
	/**
	 * Tracks the scroll state for the timer and re-highlights the tabs whenever a page is
	 * selected.
	 */
	class InspectPageOnChangeListener extends ViewPager.SimpleOnPageChangeListener {
	    int state = ViewPager.SCROLL_STATE_IDLE;
		@Override
		public void onPageSelected(int position) {
		    int maxIcon = imageViewList.size();
			// Reapplies every slot's icon and color, not just the old and new ones, so the tabs
			// stay consistent whichever page was left.
			for(int i = 0;i<inspectIconList.size() && i< maxIcon;i++){
				InspectIcon inspectIcon = inspectIconList.get(i);
				if(position == i){
					ImageLoaderManager.getLoader().displayImage(inspectIcon.getSecondIcon(),imageViewList.get(i));
					textViewList.get(i).setTextColor(getResources().getColor(R.color.car_detail_inspect_txt_checked));
				}else{
					ImageLoaderManager.getLoader().displayImage(inspectIcon.getFirstIcon(),imageViewList.get(i));
					textViewList.get(i).setTextColor(getResources().getColor(R.color.car_detail_inspect_txt_unchecked));
				}
			}
		}

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only the change from settling to idle records a time, that is, when a page change by
            // swipe, tap or timer has finished.
            if (this.state == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
                lastClickTime = System.currentTimeMillis();
            }
            this.state = state;
        }
        
        public int getState(){
            return state;
        }
	}
	@Override
	public void onClick(View v) {
		// Slot ids map to positions 0 to 3 in layout order.
		int id = v.getId();
		switch(id){
		case R.id.combine_inspect_view_img1:
			onPageSelect(0);
			break;
		case R.id.combine_inspect_view_img2:
			onPageSelect(1);
			break;
		case R.id.combine_inspect_view_img3:
			onPageSelect(2);
			break;
		case R.id.combine_inspect_view_img4:
			onPageSelect(3);
			break;
		}
	}
	
	private void onPageSelect(int position){
	    viewPager.setCurrentItem(position);
	    // Recording the tap makes the next timer run postpone the advance instead of moving away
	    // from the page just chosen.
	    lastClickTime = System.currentTimeMillis();
	}
}
