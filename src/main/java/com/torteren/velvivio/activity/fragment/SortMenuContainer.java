/*
 * Builds a filter bar of five tab buttons (city, type, brand, price, order) that each open a
 * drop-down panel, plus a dismissible hint strip above the content area. A tab click runs
 * onShowSortMenuBegin, which records the open tab as a bit in CURRENT_STATE and either closes the
 * panel, when that tab was already open, or lets the caller build a fresh panel and swap it in
 * through showContainer. Every list and current selection comes from the
 * SortMenuContainerListener, and each pick is reported back to it. The listener must be set before
 * any tab is clicked, because show and hide call it without a null check. Brand and series picks
 * persist in sortByBrandViewHolder across openings, and resetChoosing swaps two saved sets of tab
 * labels between TYPE_OLD and TYPE_NEW.
 */
package com.torteren.velvivio.activity.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.views.widget.sectionSelector.BrandSelectorAdapter;
import com.torteren.velvivio.views.widget.sectionSelector.BrandSelectorView;
import com.torteren.velvivio.views.widget.sectionSelector.CitySelectorView;
import com.torteren.velvivio.views.widget.sectionSelector.SortModel;
import com.torteren.velvivio.web.entity.CarBrandItem;
import com.torteren.velvivio.web.entity.CarSeriesItem;
import com.torteren.velvivio.web.entity.ConfigItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SortMenuContainer extends LinearLayout implements View.OnClickListener {
	/**
	 * Each tab flag is a distinct single bit (0x1, 0x10, 0x100, 0x1000, 0x10000), so flags can be
	 * set, toggled and cleared independently inside CURRENT_STATE.
	 */
	public static final int STATE_SORT_BY_TYPE = 1;
	public static final int STATE_SORT_BY_BRAND = 16;
	public static final int STATE_SORT_BY_PRICE = 256;
	public static final int STATE_SORT_BY_ORDER = 4096;
	public static final int STATE_SORT_BY_CITY = 65536;
	/**
	 * ORing all five flags makes a mask that matches whichever tab is open; isChoosing tests
	 * against it and resetSortMenuState clears it.
	 */
	public static final int STATE_SORT_MASK = (STATE_SORT_BY_ORDER | STATE_SORT_BY_PRICE | STATE_SORT_BY_BRAND | STATE_SORT_BY_TYPE | STATE_SORT_BY_CITY);
	/**
	 * Bit set of the open tab; normally at most one flag is set, because onShowSortMenuBegin
	 * clears the mask before it sets the new flag.
	 */
	protected int CURRENT_STATE = 0;

	TextView sortCityBtn;
	TextView sortTypeBtn;
	TextView sortBrandBtn;
	TextView sortPriceBtn;
	TextView sortOrderBtn;
	LinearLayout contentContainer;

	RelativeLayout hintContainer;
	TextView hintText;
	ImageButton hintClose;
	RelativeLayout city_bar_container;

	/**
	 * The host supplies every list and current selection id, and receives a callback for each all,
	 * item or close action; for city, type and price an id of -1 means no filter, which the panels
	 * show by highlighting their all row.
	 */
	public interface SortMenuContainerListener {
		void onSortByTypeAllClick();

		void onSortByTypeClose();

		void onSortByTypeItemClick(ConfigItem item);

		void onSortByPriceAllClick();

		void onSortByPriceClose();

		void onSortByPriceItemClick(ConfigItem item);

		void onSortByBrandAllClick();

		void onSortByBrandClose();

		void onSortBySeriesAllClick(int brandId, String brandName);

		void onSortBydSeriesItemClick(CarSeriesItem item);

		void onSortByOrderClose();

		void onSortByOrderItemClick(ConfigItem item);
		
		void onSortByCityAllClick(View v);

		void onSortByCityClose(View v);
		void onSortByCityItemClick(SortModel item);

		/**
		 * Returns -1 when no city is chosen; showSortByCity then highlights the all-cities row
		 * instead of a named city.
		 */
		int getSelectedCityId();

		int getSelectedTypeId();

		int getSelectedPriceId();

		int getSelectedOrderId();

		List<ConfigItem> getCar_city();

		List<ConfigItem> getOrderList();

		List<ConfigItem> getLevel();

		List<ConfigItem> getPriceList();

		List<CarBrandItem> getCarBrandList();

		/**
		 * Called each time a brand row is tapped, so series data is fetched per brand rather than
		 * held here.
		 */
		List<CarSeriesItem> getCarSeriesList(int brandId);

		/**
		 * Called by hide, including on every close path, and by showContainer through show when a
		 * panel opens.
		 */
		void onHide();

		void onShow();

		/**
		 * Maps the selected city id to the name that CitySelectorView marks as selected.
		 */
		String getCityName(int selectCityId);
	}

	/**
	 * Which saved label set resetChoosing restores when the host switches tabs.
	 */
	public static final int TYPE_OLD = 0;
	public static final int TYPE_NEW = 1;

	SortMenuContainerListener listener;
	/**
	 * Fade-out for the hint strip; its end callback sets the strip to GONE, so the strip does not
	 * reappear once the animation finishes.
	 */
	Animation animFadeOut;

	/**
	 * Brand selection saved for the other tab set while resetChoosing swaps label sets; 0 and an
	 * empty name mean no brand.
	 */
	int oldBrandId = 0;
	int newBrandId = 0;
	String oldBrandName = "";
	String newBrandName = "";

	/**
	 * Button labels saved for TYPE_OLD, restored when resetChoosing switches back to it; they
	 * start as the default labels.
	 */
	String oldCity = "城市";
	String oldType = "类型";
	String oldBrand = "品牌";
	String oldPrice = "车价";
	String oldOrder = "排序";

	/**
	 * Button labels saved for TYPE_NEW, filled when switching away from it.
	 */
	String newCity = "城市";
	String newType = "类型";
	String newBrand = "品牌";
	String newPrice = "车价";
	String newOrder = "排序";


	public SortMenuContainer(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The layout is inflated with this view as root and attached, so initView below can find
		// the children; both init calls must run after this line or findViewById returns null.
		LayoutInflater.from(context).inflate(R.layout.combine_sort_menu_container, this, true);
		initView();
		initEvent();
		// The animation listener ends by hiding the hint, so the fade and the hidden state stay
		// consistent.
		animFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.hint_fade_out);
		animFadeOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				SortMenuContainer.this.hideHint();
			}

			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Caches child views from the inflated layout; the five tab buttons and the content container
	 * must exist in it.
	 */
	private void initView() {
		contentContainer = (LinearLayout) findViewById(R.id.combine_sort_menu_container_content);
		hintContainer = (RelativeLayout) findViewById(R.id.combine_sort_menu_container_hint_container);
		hintText = (TextView) findViewById(R.id.combine_sort_menu_container_hint_text);
		hintClose = (ImageButton) findViewById(R.id.combine_sort_menu_container_hint_close);
		city_bar_container = (RelativeLayout) findViewById(R.id.item_sort_bar_city_container);

		sortCityBtn = (TextView) findViewById(R.id.item_sort_bar_city);
		sortTypeBtn = (TextView) findViewById(R.id.item_sort_bar_type);
		sortBrandBtn = (TextView) findViewById(R.id.item_sort_bar_brand);
		sortPriceBtn = (TextView) findViewById(R.id.item_sort_bar_price);
		sortOrderBtn = (TextView) findViewById(R.id.item_sort_bar_order);

	}

	/**
	 * Routes every tab, the content backdrop and the hint close button to onClick below, which
	 * switches on the view id.
	 */
	private void initEvent() {
		sortCityBtn.setOnClickListener(this);
		sortTypeBtn.setOnClickListener(this);
		sortBrandBtn.setOnClickListener(this);
		sortPriceBtn.setOnClickListener(this);
		sortOrderBtn.setOnClickListener(this);
		contentContainer.setOnClickListener(this);
		hintClose.setOnClickListener(this);
	}
	
	/**
	 * Tab clicks go through onShowSortMenuBegin: if it returns true the tab is highlighted and its
	 * panel built from the listener's current selection; if it returns false the same tab was open
	 * and has just been closed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.combine_sort_menu_container_hint_close:
			hintContainer.setVisibility(View.GONE);
			break;
		// A click that reaches the content container itself, not one of its panel's children,
		// closes the open panel and clears all tab highlights.
		case R.id.combine_sort_menu_container_content:
			closeChoosing();
			break;
		case R.id.item_sort_bar_city:
			if (onShowSortMenuBegin(STATE_SORT_BY_CITY)) {
				sortCityBtn.setTextColor(getResources().getColor(R.color.red_2));
				sortCityBtn.setSelected(true);
				// The selected id is read fresh on each opening, so the panel reflects whatever
				// the host last recorded.
				int selectedCityId = listener.getSelectedCityId();
				showSortByCity(selectedCityId);
			}
			break;
		case R.id.item_sort_bar_brand:
			if (onShowSortMenuBegin(STATE_SORT_BY_BRAND)) {
				sortBrandBtn.setTextColor(getResources().getColor(R.color.red_2));
				sortBrandBtn.setSelected(true);
				showSortByBrand( );
			}
			break;
		case R.id.item_sort_bar_price:
			if (onShowSortMenuBegin(STATE_SORT_BY_PRICE)) {
				sortPriceBtn.setTextColor(getResources().getColor(R.color.red_2));
				sortPriceBtn.setSelected(true);
				int priceVal = listener.getSelectedPriceId();
				showSortByPrice(priceVal);
			}
			break;
		case R.id.item_sort_bar_type:
			if (onShowSortMenuBegin(STATE_SORT_BY_TYPE)) {
				sortTypeBtn.setTextColor(getResources().getColor(R.color.red_2));
				sortTypeBtn.setSelected(true);
				int selectTypeId = listener.getSelectedTypeId();
				showSotrByType(selectTypeId);
			}
			break;
		case R.id.item_sort_bar_order:
			if (onShowSortMenuBegin(STATE_SORT_BY_ORDER)) {
				sortOrderBtn.setTextColor(getResources().getColor(R.color.red_2));
				sortOrderBtn.setSelected(true);
				int orderVal = listener.getSelectedOrderId();
				showSortByOrder(orderVal);
			}
			break;
		}
	}

	/**
	 * Shows or removes the whole city tab area; GONE also frees its layout space.
	 */
	public void showCityBar(boolean bShow) {
		city_bar_container.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}
	/**
	 * Shows the hint until the user closes it or hideHint is called; unlike showHintAutoFadeOut it
	 * never fades.
	 */
	public void showHint(String text) {
		hintText.setText(text);
		hintContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * After 5000 ms the hint fades out and then hides, but only if it is still visible; closing it
	 * earlier skips the animation.
	 */
	public void showHintAutoFadeOut(String text) {
		hintText.setText(text);
		hintContainer.setVisibility(View.VISIBLE);

		postDelayed(new Runnable() {
			@Override
			public void run() {
				// The check skips the fade if the close button or hideHint already hid the strip
				// within the delay.
				if (hintContainer.getVisibility() == View.VISIBLE) {
					hintContainer.startAnimation(animFadeOut);
				}
			}
		}, 5000);
	}

	public void hideHint() {
		hintContainer.setVisibility(View.GONE);
	}

	public SortMenuContainerListener getSortListener() {
		return listener;
	}

	/**
	 * Must be called before any tab click or show and hide; nothing else sets it.
	 */
	public void setSortListener(SortMenuContainerListener listener) {
		this.listener = listener;
	}

	/**
	 * True while any tab flag is set, meaning a panel is open with its tab marked as open.
	 */
	public boolean isChoosing() {
		return this.hasState(STATE_SORT_MASK);
	}

	public void closeChoosing() {
		hideSortMenu(true);
	}

	/**
	 * With isTabChanging false, resets all labels to defaults and clears the brand choice;
	 * otherwise saves the current labels into the other set and restores the requested one, then
	 * closes the menu in every case.
	 */
	public void resetChoosing(int type,boolean isTabChanging) {
		if( isTabChanging == false ){
			sortCityBtn.setText("城市");
			sortTypeBtn.setText("类型");
			sortBrandBtn.setText("品牌");
			sortPriceBtn.setText("车价");
			sortOrderBtn.setText("排序");
			if (sortByBrandViewHolder != null) {
				sortByBrandViewHolder.selectedBrandId = 0;
				sortByBrandViewHolder.selectBrandName = "";
			}
		}else{
			// Switching to TYPE_OLD: the visible labels belong to TYPE_NEW, so they are saved into
			// the new fields before the old ones are restored.
			if(type == TYPE_OLD ){
				newCity = sortCityBtn.getText().toString();
				newType = sortTypeBtn.getText().toString();
				newBrand = sortBrandBtn.getText().toString();
				newPrice = sortPriceBtn.getText().toString();
				newOrder = sortOrderBtn.getText().toString();

				sortCityBtn.setText(oldCity);
				sortTypeBtn.setText(oldType);
				sortBrandBtn.setText(oldBrand);
				sortPriceBtn.setText(oldPrice);
				sortOrderBtn.setText(oldOrder);
				// The brand id and name are swapped too, so reopening the brand panel highlights
				// the brand of the restored set.
				if( sortByBrandViewHolder != null ){
					newBrandId = sortByBrandViewHolder.selectedBrandId;
					newBrandName = sortByBrandViewHolder.selectBrandName;

					sortByBrandViewHolder.selectedBrandId = oldBrandId;
					sortByBrandViewHolder.selectBrandName = oldBrandName;
				}
			}else if(type == TYPE_NEW){
				oldCity = sortCityBtn.getText().toString();
				oldType = sortTypeBtn.getText().toString();
				oldBrand = sortBrandBtn.getText().toString();
				oldPrice = sortPriceBtn.getText().toString();
				oldOrder = sortOrderBtn.getText().toString();

				sortCityBtn.setText(newCity);
				sortTypeBtn.setText(newType);
				sortBrandBtn.setText(newBrand);
				sortPriceBtn.setText(newPrice);
				sortOrderBtn.setText(newOrder);
				if( sortByBrandViewHolder != null ){
					oldBrandId = sortByBrandViewHolder.selectedBrandId;
					oldBrandName = sortByBrandViewHolder.selectBrandName;

					sortByBrandViewHolder.selectedBrandId = newBrandId;
					sortByBrandViewHolder.selectBrandName = newBrandName;
				}
			}
		}
		// Closes any open panel and resets highlights so the new labels are not shown beside a
		// stale panel.
		closeChoosing();
	}

	/**
	 * Clears every tab flag and restores the default colour and unselected state on all five
	 * buttons.
	 */
	private void resetSortMenuState() {
		clearState(STATE_SORT_MASK);
		sortCityBtn.setTextColor(getResources().getColor(R.color.sort_text));
		sortTypeBtn.setTextColor(getResources().getColor(R.color.sort_text));
		sortBrandBtn.setTextColor(getResources().getColor(R.color.sort_text));
		sortPriceBtn.setTextColor(getResources().getColor(R.color.sort_text));
		sortOrderBtn.setTextColor(getResources().getColor(R.color.sort_text));
		sortCityBtn.setSelected(false);
		sortTypeBtn.setSelected(false);
		sortBrandBtn.setSelected(false);
		sortPriceBtn.setSelected(false);
		sortOrderBtn.setSelected(false);
	}

	/**
	 * Passing false keeps the tab highlight, which item pickers use so the tab showing a chosen
	 * filter stays marked.
	 */
	private void hideSortMenu(boolean resetSortMenuState) {
		if (resetSortMenuState) {
			resetSortMenuState();
		}
		hide();
	}

	/**
	 * Returns true only when the tab was not already open; either way all flags and highlights are
	 * reset first. Example: city open, tap city → hasState true → menu hidden → false. City open,
	 * tap price → city cleared, price set → true.
	 */
	private boolean onShowSortMenuBegin(int state) {
		boolean bDone = false;

		// Read before the reset, because resetSortMenuState clears the flag being tested.
		boolean hasState = hasState(state);
		resetSortMenuState();

		if (hasState) {
			// false here because the reset above already restored the button styles.
			hideSortMenu(false);
		} else {
			setState(state);

			bDone = true;
		}

		return bDone;
	}

	/**
	 * Notifies the host before showing the content area; listener must be non-null.
	 */
	public void show() {
		listener.onShow();
		contentContainer.setVisibility(VISIBLE);
	}

	public void hide() {
		listener.onHide();
		contentContainer.setVisibility(GONE);
	}

	/**
	 * Each panel is inflated anew and replaces the previous one, so at most one panel sits in the
	 * content container.
	 */
	private void showContainer(View container) {
		contentContainer.removeAllViews();
		contentContainer.addView(container);
		show();
	}

	/**
	 * Builds the city panel; -1 highlights the all-cities row, any other id is turned into a name
	 * for the selector to mark.
	 */
	public void showSortByCity(int selectedCityId) {
		View container = LayoutInflater.from(getContext()).inflate(R.layout.item_sort_by_city, null);
		TextView allCity = (TextView) container.findViewById(R.id.item_sort_by_city_all);
		ImageView allCityImage = (ImageView) container.findViewById(R.id.item_sort_by_type_selected);

		TextView close = (TextView) container.findViewById(R.id.item_sort_by_city_close);
		
		CitySelectorView citySelectorView = (CitySelectorView) container.findViewById(R.id.item_sort_by_city_container);
		if( selectedCityId == -1 ){
			allCity.setTextColor(getResources().getColor(R.color.red_2));
			allCity.setBackgroundResource(R.color.sort_bar_item);
			allCityImage.setVisibility(View.VISIBLE);
		}else{
			citySelectorView.setSelectCity(listener.getCityName(selectedCityId));
		}

		// The listener is notified only after the tab label and menu state are updated, so the
		// host sees the bar already closed.
		citySelectorView.initDataList(listener.getCar_city(),
				new CitySelectorView.CitySelectorViewListener() {
					@Override
					public void onItemClick(SortModel item) {
						// Clears the city flag but keeps the tab highlighted, since
						// hideSortMenu(false) skips the style reset.
						SortMenuContainer.this.clearState(STATE_SORT_MASK);
						sortCityBtn.setText(item.getName());
						SortMenuContainer.this.hideSortMenu(false);
						listener.onSortByCityItemClick(item);
					}

				}, false);

		// Choosing all cities restores the default label and clears the highlight, because no
		// filter is active.
		allCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SortMenuContainer.this.sortCityBtn.setText("城市");
				SortMenuContainer.this.hideSortMenu(true);
				SortMenuContainer.this.listener.onSortByCityAllClick(v);
			}
		});
		
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SortMenuContainer.this.hideSortMenu(true);
				SortMenuContainer.this.listener.onSortByCityClose(v);
			}
		});
		showContainer(container);
	}
	

	/**
	 * Builds the type panel from the listener's level list with an extra all row at index 0, so
	 * row i maps to sort.get(i - 1). Example: 3 levels give rows 0 to 3 and the close tag 5.
	 */
	public void showSotrByType(int selectedTypeId) {
		final View container = LayoutInflater.from(getContext()).inflate(R.layout.item_sort_by_order, null);
		final LinearLayout sortList = (LinearLayout) container.findViewById(R.id.item_sort_by_order_list);
		View closeBtn = container.findViewById(R.id.item_sort_by_order_close);

		final List<String> types = new ArrayList<String>();
		final List<ConfigItem> sort = listener.getLevel();
		final List<TextView> txtList = new ArrayList<TextView>();

		// Index 0 is reserved for the no-limit row, which shifts every config item by one
		// position.
		types.add(0, "车辆类型不限");
		for (ConfigItem item : sort) {
			types.add(item.getName());
		}
		
		// All rows and the close button share this listener and are told apart by their Integer
		// tag.
		OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (TextView txt : txtList) {
					txt.setSelected(false);
				}

				v.setSelected(true);
				// Rows carry tags 0 to types.size() - 1; the close button's tag is above that
				// range and falls to the last branch.
				int position = (Integer) v.getTag();

				if (position == 0) {
					// The flag was set by onShowSortMenuBegin, so toggling clears it here and the
					// menu no longer counts as choosing.
					SortMenuContainer.this.toggleState(STATE_SORT_BY_TYPE);
					SortMenuContainer.this.sortTypeBtn.setText("类型");
					SortMenuContainer.this.hideSortMenu(true);
					SortMenuContainer.this.listener.onSortByTypeAllClick();
				} else if (position < types.size()) {
					// Position 1 and up map to sort index position - 1 because of the all row.
					ConfigItem item = sort.get(position - 1);
					SortMenuContainer.this.toggleState(STATE_SORT_BY_TYPE);
					SortMenuContainer.this.sortTypeBtn.setText(getTypeShortcut(item.getName()));
					// false keeps the type tab highlighted to show an active filter; its label
					// becomes the shortcut from getTypeShortcut.
					SortMenuContainer.this.hideSortMenu(false);
					SortMenuContainer.this.listener.onSortByTypeItemClick(item);
				} else {
					SortMenuContainer.this.toggleState(STATE_SORT_BY_TYPE);
					SortMenuContainer.this.hideSortMenu(true);
					SortMenuContainer.this.listener.onSortByTypeClose();
				}
			}
		};

		// a tag beyond the item positions marks the close button
		closeBtn.setTag(types.size() + 1);
		closeBtn.setOnClickListener(clickListener);

		// Row i is highlighted when i is 0 and the id is -1, or when sort item i - 1 has the
		// selected id; all other rows get the plain colour.
		for (int i = 0; i < types.size(); i++) {
			String type = types.get(i);
			View txtLayout = LayoutInflater.from(getContext()).inflate(R.layout.item_sort_by_type_textview, null);
			TextView txt = (TextView) txtLayout.findViewById(R.id.item_sort_by_type_text);
			ImageView iconSeleted = (ImageView) txtLayout.findViewById(R.id.item_sort_by_type_selected);
			txt.setText(type);
			txt.setTag(i);
			txt.setOnClickListener(clickListener);

			if (((i == 0) && (-1 == selectedTypeId)) || ((i > 0) && (sort.get(i - 1).getId() == selectedTypeId))) {
				txt.setSelected(true);
				txt.setTextColor(getResources().getColor(R.color.red_2));
				iconSeleted.setVisibility(View.VISIBLE);
			} else {
				txt.setSelected(false);
				txt.setTextColor(getResources().getColor(R.color.black_own_name));
				iconSeleted.setVisibility(View.GONE);
			}

			txtList.add(txt);
			sortList.addView(txtLayout);
		}

		showContainer(container);
	}

	/**
	 * Map from level names to short tab labels, filled once per instance by an instance
	 * initializer.
	 */
	private Map<String, String> typeShortcutMap = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("微型车", "AOO");
			put("小型车", "AO");
			put("紧凑型车", "A+");
			put("中型车", "B+");
			put("中大型车", "C+");
			put("豪华车", "LC");
			put("SUV", "SUV");
			put("MPV", "MPV");
			put("跑车", "SC");
			put("概念车", "CC");
			put("微面", "MB");
			put("轻客", "LO");
			put("客车", "BUS");
			put("微卡", "MT");
			put("皮卡", "PU");
		}
	};

	/**
	 * Returns the short label for a level name, or the default type label when the name is not in
	 * the map.
	 */
	public String getTypeShortcut(String key) {
		String result = typeShortcutMap.get(key);
		if( result == null ){
			result = "类型";
		}
		
		return result;
	}
	
	/**
	 * Created lazily and kept across openings, so brand and series choices survive when the panel
	 * is rebuilt.
	 */
	SortByBrandViewHolder sortByBrandViewHolder;

	/**
	 * Reopens the brand panel with the stored brand name and id; on first use these are the
	 * holder's defaults.
	 */
	public void showSortByBrand() {
		if (sortByBrandViewHolder == null) {
			sortByBrandViewHolder = new SortByBrandViewHolder();
		}
		
		showSortByBrand(sortByBrandViewHolder.selectBrandName, sortByBrandViewHolder.selectedBrandId);
	}
	
	/**
	 * Rebuilds the brand panel and rebinds the holder's view fields to the newly inflated views;
	 * the stored selections are kept.
	 */
	public void showSortByBrand(String selectedBrandName, int selectedBrandId) {
		final View container = LayoutInflater.from(getContext()).inflate(R.layout.item_sort_by_brand, null);
		View closeBtn = container.findViewById(R.id.item_sort_by_brand_close);

		if (sortByBrandViewHolder == null) {
			sortByBrandViewHolder = new SortByBrandViewHolder();
		}
		sortByBrandViewHolder.allBrand = (TextView) container.findViewById(R.id.item_sort_by_brand_brand_all);
		sortByBrandViewHolder.selectedBrandId = selectedBrandId;
		ImageView allBrandImage = (ImageView) container.findViewById(R.id.item_sort_by_type_selected);

		sortByBrandViewHolder.brandListView = (BrandSelectorView) container.findViewById(R.id.item_sort_by_brand_brand_list);
		// Both adapters are created once and reused, so the series list shown is whatever the last
		// brand tap loaded.
		if (myBrandSelectorAdapter == null) {
			myBrandSelectorAdapter = new MyBrandSelectorAdapter();
		}

		// An empty name means no brand filter, so the all row is highlighted; otherwise the name
		// is stored in the holder.
		if (TextUtils.isEmpty(selectedBrandName)) {
			sortByBrandViewHolder.allBrand.setTextColor(getResources().getColor(R.color.red_2));
			sortByBrandViewHolder.allBrand.setBackgroundResource(R.color.sort_bar_item);
			allBrandImage.setVisibility(View.VISIBLE);
		} else {
			sortByBrandViewHolder.selectBrandName = selectedBrandName;
		}
		// The adapter highlights rows by matching this name against each brand's name, so an empty
		// string marks no row.
		myBrandSelectorAdapter.setSelectedBrand(TextUtils.isEmpty(sortByBrandViewHolder.selectBrandName) ? ""
				: sortByBrandViewHolder.selectBrandName);
		// The brand list is fetched from the listener each time the panel opens.
		sortByBrandViewHolder.brandItems = listener.getCarBrandList();
		sortByBrandViewHolder.brandListView.init(sortByBrandViewHolder.brandItems, myBrandSelectorAdapter, true, true);

		sortByBrandViewHolder.selectedBrand = (TextView) container.findViewById(R.id.item_sort_by_brand_series_brand);
		sortByBrandViewHolder.seriesContainer = container.findViewById(R.id.item_sort_by_brand_series);
		sortByBrandViewHolder.seriesAll = (TextView) container.findViewById(R.id.item_sort_by_brand_series_all);
		sortByBrandViewHolder.seriesListView = (ListView) container.findViewById(R.id.item_sort_by_brand_series_list);

		if (sortBySeriesAdapter == null) {
			sortBySeriesAdapter = new SortBySeriesAdapter();
		}
		sortByBrandViewHolder.seriesListView.setAdapter(sortBySeriesAdapter);
		// Picking a series stores its id and name, which SortBySeriesAdapter uses to highlight the
		// row on later redraws.
		sortByBrandViewHolder.seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's current list, the one loaded for the most
				// recently tapped brand.
				CarSeriesItem item = sortBySeriesAdapter.getCarSeriesItems().get(position);
				sortByBrandViewHolder.selectedSeriesId = item.getId();
				sortByBrandViewHolder.selectSeriesName = item.getName();
				SortMenuContainer.this.toggleState(STATE_SORT_BY_BRAND);
				// Like the other item pickers, this passes false so the brand button keeps its
				// selected look.
				SortMenuContainer.this.hideSortMenu(false);
				// The tab shows at most the first two characters of the series name; a name of two
				// characters or fewer is shown whole.
				String seriesShortName = item.getName().length() > 2 ? item.getName().substring(0, 2) : item.getName();
				SortMenuContainer.this.sortBrandBtn.setText(seriesShortName);
				listener.onSortBydSeriesItemClick(item);
			}
		});

		// These four views share sortByBrandListener, which switches on their ids.
		sortByBrandViewHolder.allBrand.setOnClickListener(sortByBrandListener);
		sortByBrandViewHolder.selectedBrand.setOnClickListener(sortByBrandListener);
		sortByBrandViewHolder.seriesAll.setOnClickListener(sortByBrandListener);
		closeBtn.setOnClickListener(sortByBrandListener);

		showContainer(container);
	}
	
	/**
	 * Returns to the no-brand state (0 and empty name); it does nothing before the brand panel has
	 * first opened.
	 */
	public void resetSortByBrand() {
		if (sortByBrandViewHolder != null) {
			sortByBrandViewHolder.selectedBrandId = 0;
			sortByBrandViewHolder.selectBrandName = "";
		}
	}
	
	/**
	 * Reads the holder directly, so it requires the brand panel to have been opened or
	 * showSortByBrand to have run.
	 */
	public String getSelectedBrandName(){
		return sortByBrandViewHolder.selectBrandName;
	}

	/**
	 * Holds the brand panel's current views plus the brand and series choices; the view fields are
	 * replaced on each opening while the choices persist.
	 */
	private class SortByBrandViewHolder {
		TextView allBrand;
		BrandSelectorView brandListView;
		int selectedBrandId;
		String selectBrandName;

		View seriesContainer;
		TextView selectedBrand;
		TextView seriesAll;
		ListView seriesListView;
		/**
		 * 0 with an empty name means no series; it is set by a series tap and cleared by the
		 * all-series row.
		 */
		int selectedSeriesId;
		String selectSeriesName;

		List<CarBrandItem> brandItems;
	}

	/**
	 * Handles the brand panel's close, all-brands, all-series and back rows.
	 */
	private OnClickListener sortByBrandListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_sort_by_brand_close:
				SortMenuContainer.this.hideSortMenu(true);
				listener.onSortByBrandClose();
				break;

			// Clears the flag, forgets the brand and restores the default label; the true argument
			// also drops the highlight.
			case R.id.item_sort_by_brand_brand_all:
				SortMenuContainer.this.toggleState(STATE_SORT_BY_BRAND);
				resetSortByBrand();
				SortMenuContainer.this.sortBrandBtn.setText("品牌");
				SortMenuContainer.this.hideSortMenu(true);
				listener.onSortByBrandAllClick();
				break;

			// Clears the series but keeps the brand, then reports the brand so the host filters by
			// brand only; the tab shows the full brand name.
			case R.id.item_sort_by_brand_series_all:
				sortByBrandViewHolder.selectedSeriesId = 0;
				sortByBrandViewHolder.selectSeriesName = "";
				SortMenuContainer.this.toggleState(STATE_SORT_BY_BRAND);
				SortMenuContainer.this.sortBrandBtn.setText(sortByBrandViewHolder.selectBrandName);
				SortMenuContainer.this.hideSortMenu(true);
				listener.onSortBySeriesAllClick(sortByBrandViewHolder.selectedBrandId,
						sortByBrandViewHolder.selectBrandName);
				break;

			// The back row hides the series list to reveal the brand list again; the menu stays
			// open.
			case R.id.item_sort_by_brand_series_brand:
				sortByBrandViewHolder.seriesContainer.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Brand list adapter that highlights the brand whose name equals selectedBrand and opens the
	 * series list when a row is tapped.
	 */
	private class MyBrandSelectorAdapter extends BrandSelectorAdapter {

		/**
		 * Name of the brand to highlight, set by showSortByBrand each time the panel opens.
		 */
		private String selectedBrand = "";

		/**
		 * Cached row views plus the row's position, which the shared click listener reads to find
		 * the tapped item.
		 */
		class ViewHolder {
			int position;
			TextView catalog;
			TextView catalogLine;
			TextView name;
			ImageView image;
		}

		/**
		 * Reuses recycled rows through their ViewHolder tag, shows a section header only on the
		 * first row of each section, and marks the row matching selectedBrand.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			
			final CarBrandItem mContent = (CarBrandItem) getItem(position);
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(getContext()).inflate(R.layout.widget_section_selector, null);
				viewHolder.catalog = (TextView) view.findViewById(R.id.widget_section_selector_catalog);
				viewHolder.catalogLine = (TextView) view.findViewById(R.id.widget_section_selector_catalog_line);
				viewHolder.name = (TextView) view.findViewById(R.id.widget_section_selector_name);
				viewHolder.image = (ImageView) view.findViewById(R.id.item_sort_by_type_selected);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			
			// Updated on every bind, since a recycled row may now show a different position.
			viewHolder.position = position;
			int section = getSectionForPosition(position);
			// Example: if section B starts at position 5, only row 5 shows the B header, and only
			// when isSectionShow is true.
			if (position == getPositionForSection(section) && isSectionShow == true) {
				viewHolder.catalog.setVisibility(View.VISIBLE);
				viewHolder.catalogLine.setVisibility(View.VISIBLE);
				viewHolder.catalog.setText(mContent.getSortLetters());
			} else {
				viewHolder.catalog.setVisibility(View.GONE);
				viewHolder.catalogLine.setVisibility(View.GONE);
			}
			viewHolder.name.setText(list.get(position).getName());

			// Matching is by name, so two brands with the same name would both be highlighted.
			if (selectedBrand.equals(list.get(position).getName())) {
				viewHolder.name.setTextColor(getContext().getResources().getColor(R.color.red_2));
				viewHolder.image.setVisibility(View.VISIBLE);
			} else {
				viewHolder.name.setBackgroundResource(R.drawable.btn_listview_item);
				viewHolder.name.setTextColor(getContext().getResources().getColor(R.color.select_name));
				viewHolder.image.setVisibility(View.GONE);
			}
			
			// One listener instance serves every row and reads the position from the row's tag.
			view.setOnClickListener(onClickListener);

			return view;
		}

		/**
		 * Stores the tapped brand, labels the back row with its name, shows the series panel and
		 * loads that brand's series from the listener.
		 */
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				CarBrandItem item = (CarBrandItem) MyBrandSelectorAdapter.this.getItem(holder.position);
				
				sortByBrandViewHolder.selectedBrandId = item.getId();
				sortByBrandViewHolder.selectBrandName = item.getName();
				sortByBrandViewHolder.selectedBrand.setText("返回“" + item.getName() + "”");
				sortByBrandViewHolder.seriesContainer.setVisibility(View.VISIBLE);

				// The list is replaced and redrawn; a null list shows zero rows because getCount
				// checks for null.
				sortBySeriesAdapter.setCarSeriesItems(listener.getCarSeriesList(item.getId()));
				sortBySeriesAdapter.notifyDataSetChanged();
			}
		};

		public String getSelectedBrand() {
			return selectedBrand;
		}

		public void setSelectedBrand(String selectedBrand) {
			this.selectedBrand = selectedBrand;
		}
	}

	/**
	 * Created lazily in showSortByBrand and reused across openings.
	 */
	MyBrandSelectorAdapter myBrandSelectorAdapter;
	SortBySeriesAdapter sortBySeriesAdapter;

	/**
	 * Series list adapter whose data is replaced on each brand tap; the highlighted row follows
	 * the holder's selectedSeriesId.
	 */
	private class SortBySeriesAdapter extends BaseAdapter {
		List<CarSeriesItem> carSeriesItems;

		public List<CarSeriesItem> getCarSeriesItems() {
			return carSeriesItems;
		}

		public void setCarSeriesItems(List<CarSeriesItem> carSeriesItems) {
			this.carSeriesItems = carSeriesItems;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list view can be attached before any brand is
			// tapped.
			return carSeriesItems == null ? 0 : carSeriesItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		/**
		 * Item ids are positions; the click handler reads the list directly and never uses them.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only their text, colour and icon are rebound.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sort_by_series, null);
			}

			TextView seriesText = (TextView) convertView.findViewById(R.id.item_sort_by_brand_series_name);
			ImageView icon = (ImageView) convertView.findViewById(R.id.item_sort_by_brand_series_selected);
			CarSeriesItem item = carSeriesItems.get(position);

			// Compares with the stored series id, so the highlight remains when the same brand's
			// list is shown again.
			if (sortByBrandViewHolder.selectedSeriesId == item.getId()) {
				seriesText.setTextColor(getResources().getColor(R.color.red_2));
				icon.setVisibility(View.VISIBLE);
			} else {
				seriesText.setTextColor(getResources().getColor(R.color.black));
				icon.setVisibility(View.GONE);
			}

			seriesText.setText(item.getName());
			return convertView;
		}
	}

	/**
	 * Builds the price panel like showSotrByType: index 0 is the no-limit row, so row i maps to
	 * sort.get(i - 1) and the close tag is types.size() + 1.
	 */
	public void showSortByPrice(int priceVal) {
		final View container = LayoutInflater.from(getContext()).inflate(R.layout.item_sort_by_order, null);
		final LinearLayout sortList = (LinearLayout) container.findViewById(R.id.item_sort_by_order_list);
		View closeBtn = container.findViewById(R.id.item_sort_by_order_close);

		final List<String> types = new ArrayList<String>();
		final List<ConfigItem> sort = listener.getPriceList();
		final List<TextView> txtList = new ArrayList<TextView>();

		types.add(0, "价格不限");
		for (ConfigItem item : sort) {
			types.add(item.getName());
		}

		// The same tag scheme as the type panel: 0 is all, 1 to size - 1 are items, and anything
		// else is the close button.
		OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (TextView txt : txtList) {
					txt.setSelected(false);
				}

				v.setSelected(true);
				int position = (Integer) v.getTag();

				if (position == 0) {
					SortMenuContainer.this.toggleState(STATE_SORT_BY_PRICE);
					SortMenuContainer.this.sortPriceBtn.setText("车价");
					SortMenuContainer.this.hideSortMenu(true);
					listener.onSortByPriceAllClick();
				} else if (position < types.size()) {
					ConfigItem item = sort.get(position - 1);
					SortMenuContainer.this.toggleState(STATE_SORT_BY_PRICE);
					SortMenuContainer.this.sortPriceBtn.setText(getSortByPriceName(item.getName()));
					SortMenuContainer.this.hideSortMenu(false);
					listener.onSortByPriceItemClick(item);
				} else {
					SortMenuContainer.this.toggleState(STATE_SORT_BY_PRICE);
					SortMenuContainer.this.hideSortMenu(true);
					listener.onSortByPriceClose();
				}
			}
		};

		closeBtn.setTag(types.size() + 1);
		closeBtn.setOnClickListener(clickListener);

		for (int i = 0; i < types.size(); i++) {
			String type = types.get(i);
			View txtLayout = LayoutInflater.from(getContext()).inflate(R.layout.item_sort_by_type_textview, null);
			TextView txt = (TextView) txtLayout.findViewById(R.id.item_sort_by_type_text);
			ImageView iconSeleted = (ImageView) txtLayout.findViewById(R.id.item_sort_by_type_selected);
			txt.setText(type);
			txt.setTag(i);
			txt.setOnClickListener(clickListener);

			// Highlights row 0 when priceVal is -1, otherwise the row whose config id equals
			// priceVal.
			if (((i == 0) && (-1 == priceVal)) || ((i > 0) && (sort.get(i - 1).getId() == priceVal))) {
				txt.setSelected(true);
				txt.setTextColor(getResources().getColor(R.color.red_2));
				iconSeleted.setVisibility(View.VISIBLE);
			} else {
				txt.setSelected(false);
				txt.setTextColor(getResources().getColor(R.color.select_name));
				iconSeleted.setVisibility(View.GONE);
			}

			txtList.add(txt);
			sortList.addView(txtLayout);
		}

		showContainer(container);
	}
	
	/**
	 * Derives a short price label from the digit runs in the name: the first run plus "w-" when
	 * there is one run, "w+" when there are several. Example: "3" gives "3w-", "5-10" gives "5w+",
	 * and a name with no digits gives the default price label.
	 */
	public String getSortByPriceName(String oldName){

		Pattern pattern=Pattern.compile("[0-9]+");
		Matcher matcher=pattern.matcher(oldName);
		int numCount=0;
		String priceMin="";
		// Counts every digit run but keeps only the first as the displayed value.
		while (matcher.find())
		{
			numCount++;
			if (TextUtils.isEmpty(priceMin)) {
				priceMin=matcher.group();
			}
		}
		if (numCount!=0) {
			return (numCount==1?(priceMin+"w-"):(priceMin+"w+"));
		}else {
			return "车价";
		}

	}
	
	
	/**
	 * Builds the order panel with no all row, so tags map straight to sort indexes and the close
	 * button's tag is types.size(), the first value past them.
	 */
	public void showSortByOrder(int orderVal) {
		final View container = LayoutInflater.from(getContext()).inflate(R.layout.item_sort_by_order, null);
		final LinearLayout sortList = (LinearLayout) container.findViewById(R.id.item_sort_by_order_list);
		View closeBtn = container.findViewById(R.id.item_sort_by_order_close);

		final List<String> types = new ArrayList<String>();
		final List<ConfigItem> sort = listener.getOrderList();
		final List<TextView> txtList = new ArrayList<TextView>();

		for (ConfigItem item : sort) {
			types.add(item.getName());
		}

		OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (TextView txt : txtList) {
					txt.setSelected(false);
				}

				v.setSelected(true);
				int position = (Integer) v.getTag();

				// Any tag equal to or beyond the item count is the close button, which resets the
				// menu without toggling because resetSortMenuState clears all flags anyway.
				if (position < types.size()) {
					ConfigItem item = sort.get(position);
					SortMenuContainer.this.toggleState(STATE_SORT_BY_ORDER);
					SortMenuContainer.this.sortOrderBtn.setText(getSortByOrderName(item.getName()));
					SortMenuContainer.this.hideSortMenu(false);
					listener.onSortByOrderItemClick(item);
				} else {
					SortMenuContainer.this.hideSortMenu(true);
					listener.onSortByOrderClose();
				}
			}
		};

		closeBtn.setTag(types.size());
		closeBtn.setOnClickListener(clickListener);

		// -1 is treated as 0, so with no choice recorded the item whose config id is 0 is
		// highlighted.
		if (orderVal == -1) {
			orderVal = 0;
		}

		for (int i = 0; i < types.size(); i++) {
			String type = types.get(i);
			View txtLayout = LayoutInflater.from(getContext()).inflate(R.layout.item_sort_by_type_textview, null);
			TextView txt = (TextView) txtLayout.findViewById(R.id.item_sort_by_type_text);
			ImageView iconSeleted = (ImageView) txtLayout.findViewById(R.id.item_sort_by_type_selected);
			txt.setText(type);
			txt.setTag(i);
			txt.setOnClickListener(clickListener);

			// Matches by config id, not by position.
			if (sort.get(i).getId() == orderVal) {
				txt.setSelected(true);
				txt.setTextColor(getResources().getColor(R.color.red_2));
				iconSeleted.setVisibility(View.VISIBLE);
			} else {
				txt.setSelected(false);
				txt.setTextColor(getResources().getColor(R.color.black_own_name));
				iconSeleted.setVisibility(View.GONE);
			}

			txtList.add(txt);
			sortList.addView(txtLayout);
		}

		showContainer(container);
	}
	
	/**
	 * Keeps the first two characters for the tab label; shorter names are returned unchanged.
	 */
	public String getSortByOrderName(String oldName){
		
		return (oldName.length() > 2 ? oldName.substring(0, 2) : oldName);

	}
	
	
	/**
	 * True if any bit of state is set in CURRENT_STATE; with the mask it tests whether any tab is
	 * open.
	 */
	protected boolean hasState(int state) {
		return ((CURRENT_STATE & state) > 0);
	}

	protected void setState(int state) {
		CURRENT_STATE |= state;
	}

	/**
	 * XOR: clears a set flag and sets a cleared one, so item pickers rely on the flag having been
	 * set by onShowSortMenuBegin.
	 */
	protected void toggleState(int state) {
		CURRENT_STATE ^= state;
	}

	/**
	 * Clears just the given bits and leaves the others as they are.
	 */
	protected void clearState(int state) {
		CURRENT_STATE &= ~state;
	}

}
