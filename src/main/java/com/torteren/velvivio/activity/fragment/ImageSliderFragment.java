/*
 * Runs an auto-advancing image carousel, fed by the host activity through ImageSliderInterface,
 * with one indicator dot per image. initSlider builds a page holder and a dot per item, and the
 * page listener moves the checked dot. A Handler runnable advances every three seconds, wrapping
 * to the first page; after a user swipe settles, the next advance is pushed back. Tapping a page
 * opens WebViewShareActivity at that item's wap address.
 */
package com.torteren.velvivio.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvivio.customviews.pager.BasePagerAdapter;
import com.velvivio.customviews.pager.BaseViewPagerHolder;
import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.web.entity.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImageSliderFragment extends BaseFragment implements View.OnClickListener {
	ViewPager viewPager;
	ImageSliderAdapter adapter;
	LinearLayout dotContainer;

	/**
	 * 图片列表
	 */
	List<ImageItem> imageItemList;
	List<ImageView> dotList;

	/**
	 * Number of pages; it stays 0 when the list is empty, which makes the runnable return without
	 * rescheduling itself.
	 */
	int pageCount = 0;

	ImageSliderPageChangeListener pageOnChangeListener;

	Handler handler = new Handler();
	long defaultDelay = 3 * 1000;
	/**
	 * Time a user swipe settled, or the sentinel -1 meaning no pending postponement.
	 */
	long lastClickTime = DEFAULT_LAST_CLICK_TIME;
	static final long DEFAULT_LAST_CLICK_TIME = -1;
	private Runnable changeCurrentPageRunnable = new Runnable() {
		@Override
		public void run() {
			// The pageCount check also keeps pageOnChangeListener, which is never created for an
			// empty list, from being read.
			if (!isAdded() || pageCount == 0)
				return;
			int current = viewPager.getCurrentItem();
			// Wraps from the last page to the first, e.g. with 4 pages page 3 goes to 0.
			int next = (current + 1) % pageCount;
			if (lastClickTime == DEFAULT_LAST_CLICK_TIME) {
				// Skips the advance while the user is dragging or the pager is settling, but keeps
				// the loop alive.
				if (pageOnChangeListener.getState() == ViewPager.SCROLL_STATE_IDLE)
					viewPager.setCurrentItem(next);
				delayChangeCurrentPage(defaultDelay);
			} else {
				// Postpones the next advance relative to the swipe, plus 2000 ms: if this run
				// fires 1000 ms after the swipe, delay = 3000 - 1000 + 2000 = 4000.
				long delay = defaultDelay - (System.currentTimeMillis() - lastClickTime);
				delay = delay + 2000;
				// Cleared so that only one run is postponed per swipe.
				lastClickTime = DEFAULT_LAST_CLICK_TIME;
				delayChangeCurrentPage(delay);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setLayout(inflater.inflate(R.layout.combine_image_slider, container, false));

		// initView must come first because initSlider fills the viewPager and dotContainer it
		// looks up.
		initView();
		initData();
		initEvent();
		return getLayout();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the loop; onDestroyView removes the pending run so it never touches a destroyed
		// view.
		delayChangeCurrentPage(defaultDelay);
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacks(changeCurrentPageRunnable);
		super.onDestroyView();
	}

	private void initView() {
		viewPager = (ViewPager) $(R.id.combine_image_slider_viewpager);
		dotContainer = (LinearLayout) $(R.id.combine_image_slider_dot_container);
	}

	private void initData() {
		// The host activity must implement ImageSliderInterface, otherwise this cast throws.
		imageItemList = ((ImageSliderInterface) getActivity()).getImageItemList();
		if (imageItemList != null && imageItemList.size() != 0) {
			initSlider();
		} else {
			getLayout().setVisibility(View.GONE);
		}
	}

	private void initSlider() {

		List<ViewHolder> holders = new ArrayList<ImageSliderFragment.ViewHolder>();

		dotList = new ArrayList<ImageView>();
		pageCount = 0;
		for (int i = 0; i < imageItemList.size(); i++) {
			pageCount += 1;
			ImageItem imageItem = imageItemList.get(i);
			ViewHolder holder = new ViewHolder(imageItem);
			holders.add(holder);

			View dot = getActivity().getLayoutInflater().inflate(R.layout.item_dot, null);
			ImageView imageView = (ImageView) dot.findViewById(R.id.item_dot_image);
			// Only the first dot starts checked, matching the pager's initial page 0.
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.icon_dot_checked);
			}
			dotList.add(imageView);
			dotContainer.addView(dot);
		}

		adapter = new ImageSliderAdapter();
		adapter.setHolders(holders);
		viewPager.setAdapter(adapter);
		pageOnChangeListener = new ImageSliderPageChangeListener();
		viewPager.setOnPageChangeListener(pageOnChangeListener);
		getLayout().setVisibility(View.VISIBLE);
	}

	private void initEvent() {

	}

	@Override
	public void onClick(View v) {
	}

	@SuppressWarnings("deprecation")
	class ImageSliderAdapter extends BasePagerAdapter<ViewHolder> {

	}

	private void delayChangeCurrentPage(long delay) {
		handler.postDelayed(changeCurrentPageRunnable, delay);
	}

	@SuppressWarnings("deprecation")
	class ViewHolder extends BaseViewPagerHolder {

		/**
		 * Holds one item; the page view is built on demand in getView.
		 */
		public ViewHolder(ImageItem imageItem) {
			this.imageItem = imageItem;
		}

		ImageItem imageItem;

		@Override
		public View getView() {
			View container = getActivity().getLayoutInflater().inflate(R.layout.item_imageview, null);
			ImageView img = (ImageView) container.findViewById(R.id.item_imageview_image);
			ImageLoaderManager.getLoader().displayImage(
					Utils.addUrlParameters(imageItem.getImg(), "type=normal&wf=2"), img);
			container.setOnClickListener(onClickListener);
			return container;
		}

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebViewShareActivity.class);
				intent.putExtra("url", imageItem.getWap());
				startActivity(intent);
			}
		};

	}

	/**
	 * Tracks the scroll state for the auto-advance runnable and highlights the dot at the selected
	 * position.
	 */
	class ImageSliderPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		int state = ViewPager.SCROLL_STATE_IDLE;

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < dotList.size(); i++) {
				ImageView imageView = dotList.get(i);
				if (i == position) {
					imageView.setBackgroundResource(R.drawable.icon_dot_checked);
				} else {
					imageView.setBackgroundResource(R.drawable.icon_dot_check);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// A SETTLING-to-IDLE transition marks the end of a swipe or programmatic page change
			// and records the time used to postpone auto-advance.
			if (this.state == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
				lastClickTime = System.currentTimeMillis();
			}
			this.state = state;
		}

		public int getState() {
			return state;
		}

	}

	/**
	 * Implemented by the host activity to supply the images; a null or empty list hides the whole
	 * slider.
	 */
	public interface ImageSliderInterface {

		public List<ImageItem> getImageItemList();
	}
}
