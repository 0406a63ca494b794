/*
 * Shows cars similar to one given car, in three swipeable tabs that list matches by series, by
 * price and by level. The starting car arrives through the app's shared intent parameters, keyed
 * by a suffix taken from the intent. The tab index is also the request type, so pages, holders and
 * requests all share the TYPE values 0 to 2. Each tab's holder builds its list lazily and asks the
 * similar-car interface for a page, and the shared HttpListener routes each reply back by that
 * type. Inside a list, one row of user avatars is added only when fewer than two cars came back,
 * and tapping an avatar shows that user's details.
 */
package com.torteren.velvivio.activity.car.browse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer.CustomListViewContainerListener;
import com.torteren.velvivio.activity.user.UserPageActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.db.ConfigTable;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.views.CustomHorizontalScrollView;
import com.torteren.velvivio.views.CustomListView;
import com.torteren.velvivio.views.viewPager.BasePagerAdapter;
import com.torteren.velvivio.views.viewPager.BaseViewPagerHolder;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.CarModelItem;
import com.torteren.velvivio.web.entity.Pager;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.GetSimilarCarInfoListInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.ArrayList;
import java.util.List;

public class CarLikelyActivity extends BaseActivity implements OnClickListener {
	/**
	 * These are both tab indexes and request types: initData adds the holders in this order, so
	 * page i of the pager is the holder for type i.
	 */
	public final static int TYPE_SERIES = 0;
	public final static int TYPE_PRICE = 1;
	public final static int TYPE_LEVEL = 2;

	ImageButton back;
	TextView btnSeries;
	TextView btnPrice;
	TextView btnLevel;

	TextView lineSeries;
	TextView linePrice;
	TextView lineLevel;

	ViewPager viewPager;
	BasePagerAdapter<ViewHolder> adapter;

	GetSimilarCarInfoListInterface api;
	Handler handler = new Handler();

	/**
	 * The car whose matches are shown; it is null only when nothing was stored for the suffix, and
	 * then initData leaves the screen.
	 */
	CarInfo carInfo;
	/**
	 * The tab to open first, taken from the intent extra and defaulting to the series tab.
	 */
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_likely);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.back);

		btnSeries = (TextView) $(R.id.activity_car_likely_series_txt);
		btnPrice = (TextView) $(R.id.activity_car_likely_price_txt);
		btnLevel = (TextView) $(R.id.activity_car_likely_level_txt);

		lineSeries = (TextView) $(R.id.activity_car_likely_series_line);
		linePrice = (TextView) $(R.id.activity_car_likely_price_line);
		lineLevel = (TextView) $(R.id.activity_car_likely_level_line);

		viewPager = (ViewPager) findViewById(R.id.activity_car_likely_viewpager);

	}

	private void initData() {
		type = getIntent().getIntExtra("type", TYPE_SERIES);

		String carInfoSuffix = getIntent().getStringExtra("carInfoSuffix");

		// The car is handed over through the app object rather than the intent. It is read and
		// then cleared, so a second read with the same suffix finds nothing until
		// onSaveInstanceState stores it again.
		carInfo = (CarInfo) getApp().getIntentParams("car_info", carInfoSuffix);
		getApp().setIntentParams("car_info", null, carInfoSuffix);

		// Without a car there is nothing to compare, so the general car list opens instead and
		// this screen closes; api and adapter stay null in that case.
		if (carInfo == null) {
			startActivity(new Intent(this, CarInfoListActivity.class));
			finish();
		} else {

			api = new GetSimilarCarInfoListInterface(listener, this);

			// The order of these adds must match TYPE_SERIES, TYPE_PRICE and TYPE_LEVEL, because
			// setCurrentItem(type) picks a page by that index and the reply handlers look holders
			// up by the same value.
			List<ViewHolder> holders = new ArrayList<ViewHolder>();

			holders.add(new ViewHolder(TYPE_SERIES));
			holders.add(new ViewHolder(TYPE_PRICE));
			holders.add(new ViewHolder(TYPE_LEVEL));

			adapter = new BasePagerAdapter<ViewHolder>(holders);

			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(new MyPageChangeListener());

			// The nav is painted here directly because the page listener only reacts to page
			// changes, and opening on the page already shown is not a change.
			refreshNavState(type);

			viewPager.setCurrentItem(type);

		}

	}

	private void initEvent() {
		back.setOnClickListener(this);

		btnSeries.setOnClickListener(this);
		btnPrice.setOnClickListener(this);
		btnLevel.setOnClickListener(this);

	}

	/**
	 * One pager page per tab. It owns the list container, that list's adapter and its paging
	 * state, and all three are created the first time the pager asks for its view.
	 */
	class ViewHolder extends BaseViewPagerHolder {
		private int dataType;
		private CustomListviewContainer listViewContainer;
		private CarLikelyListAdapter adapter;
		private Pager pager;

		public ViewHolder(int dataType) {
			this.dataType = dataType;
		}

		@Override
		public View getView() {
			// The view is built once and then returned again, so a tab keeps its loaded rows and
			// page position when it is swiped away and back.
			if (listViewContainer != null) {
				return listViewContainer;
			} else {
				listViewContainer = new CustomListviewContainer(CarLikelyActivity.this, null);
				adapter = new CarLikelyListAdapter();
				pager = new Pager();
				listViewContainer.setAdapter(adapter);

				listViewContainer.setLoadingListener(new CustomListViewContainerListener() {

					@Override
					public void caseRefresh(CustomListView listView) {
						// Refresh restarts from the first page. Load more reuses the current page,
						// which the success handler advances. requestApi reads the pager, so page 1
						// is set only for this request; the pager itself is reset only when the
						// refresh succeeds.
						int page = pager.getCurrentPage();
						pager.setCurrentPage(1);
						requestApi();
						pager.setCurrentPage(page);

					}

					@Override
					public void caseLoadMore(CustomListView listView) {
						requestApi();

					}
				});

				// Starts the first load as soon as this tab's view exists, so a tab fetches when
				// the pager first builds its view, not when the activity starts.
				listViewContainer.manulyRefreshing();

			}

			return listViewContainer;
		}

		/**
		 * Sends the request that matches this tab's type, with the car id, the pager's current
		 * page and its page count. The reply comes back through listener, not as a return value.
		 * An unknown type sends nothing.
		 */
		private void requestApi() {
			switch (dataType) {
			case TYPE_SERIES:
				api.requestSeries(carInfo.getId(), pager.getCurrentPage(), pager.getPageCount());
				break;

			case TYPE_PRICE:
				api.requestPrice(carInfo.getId(), pager.getCurrentPage(), pager.getPageCount());
				break;

			case TYPE_LEVEL:
				api.requestLevel(carInfo.getId(), pager.getCurrentPage(), pager.getPageCount());
				break;

			default:
				break;
			}

		}

		public CustomListviewContainer getListViewContainer() {
			return listViewContainer;
		}

		public CarLikelyListAdapter getAdapter() {
			return adapter;
		}

		public void setAdapter(CarLikelyListAdapter adapter) {
			this.adapter = adapter;
		}

		public Pager getPager() {
			return pager;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Put the car back so a recreated screen can read it again
		if (carInfo != null) {
			getApp().setIntentParams("car_info", carInfo, getIntent().getStringExtra("carInfoSuffix"));
		}
	}

	/**
	 * One listener serves all three tabs. Each of the six callbacks forwards to one of two helpers
	 * along with its tab type, and that type picks the holder to update.
	 */
	HttpListener listener = new HttpListener() {

		private void getSimilarCarInfoListSuccess(final List<CarInfo> carInfoList,
				final List<UserInfo> userInfoList, int dataType) {
			// This relies on the holder's view being built already; getView creates the container,
			// adapter and pager before any request can be sent.
			ViewHolder holder = adapter.getHolder(dataType);
			final Pager pager = holder.getPager();
			final CustomListviewContainer listViewContainer = holder.getListViewContainer();
			final CarLikelyListAdapter carLikelyListAdapter = holder.getAdapter();
			// The container calls back the branch that matches the load it was running, so a reply
			// is applied either as a replacement or as an append.
			listViewContainer.getListFinish(new CustomListViewContainerListener() {

				@Override
				public void caseRefresh(CustomListView listView) {

					// An empty user list leaves the previous users in place, while the car list is
					// always replaced, even by an empty one.
					if (userInfoList.size() > 0) {
						carLikelyListAdapter.setUserInfoList(userInfoList);
					}
					carLikelyListAdapter.setCarInfoList(carInfoList);
					carLikelyListAdapter.notifyDataSetChanged();
					// A reset followed by one increment puts the pager one page past its reset
					// value, so the next load more asks for the page after the one just shown.
					pager.reset();
					pager.incCurrentPage();
				}

				@Override
				public void caseLoadMore(CustomListView listView) {

					// An empty page marks the end of the results: the list stops offering load
					// more and the page number is not advanced.
					if (carInfoList.size() > 0) {
						carLikelyListAdapter.addCarInfoList(carInfoList);
						carLikelyListAdapter.notifyDataSetChanged();
						pager.incCurrentPage();
					} else {
						listViewContainer.setHasMoreData(false);
					}

				}
			});

		}

		// The pager is left unchanged, so the next load more or refresh asks for the same page
		// again. The container only leaves its loading state, and the message is shown.
		private void getSimilarCarInfoListFailure(String errorMsg, int code, int dataType) {

			ViewHolder holder = adapter.getHolder(dataType);
			holder.getPager();
			CustomListviewContainer listViewContainer = holder.getListViewContainer();

			listViewContainer.getListFinish();

			showToast(errorMsg);

		}

		@Override
		public void getSimilarSeriesCarInfoListSuccess(List<CarInfo> carInfoList,
				List<UserInfo> userInfoList) {
			getSimilarCarInfoListSuccess(carInfoList, userInfoList, TYPE_SERIES);
		}

		@Override
		public void getSimilarSeriesCarInfoListFailure(String errorMsg, int code) {
			getSimilarCarInfoListFailure(errorMsg, code, TYPE_SERIES);
		}

		@Override
		public void getSimilarPriceCarInfoListSuccess(List<CarInfo> carInfoList,
				List<UserInfo> userInfoList) {
			getSimilarCarInfoListSuccess(carInfoList, userInfoList, TYPE_PRICE);
		}

		@Override
		public void getSimilarPriceCarInfoListFailure(String errorMsg, int code) {
			getSimilarCarInfoListFailure(errorMsg, code, TYPE_PRICE);
		}

		@Override
		public void getSimilarLevelCarInfoListSuccess(List<CarInfo> carInfoList,
				List<UserInfo> userInfoList) {
			getSimilarCarInfoListSuccess(carInfoList, userInfoList, TYPE_LEVEL);
		}

		@Override
		public void getSimilarLevelCarInfoListFailure(String errorMsg, int code) {
			getSimilarCarInfoListFailure(errorMsg, code, TYPE_LEVEL);
		}
	};

	/**
	 * Keeps the tab highlight in step when the user swipes between pages.
	 */
	class MyPageChangeListener extends SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int i) {
			refreshNavState(i);
		}
	}

	/**
	 * Holds the rows for one tab. There is one row per car, and when fewer than two cars are
	 * listed and users exist, one extra row holds the whole user strip.
	 */
	class CarLikelyListAdapter extends BaseAdapter {
		private static final int TYPE_CARINFO = 0;
		private static final int TYPE_USERINFO = 1;

		List<CarInfo> carInfoList;
		List<UserInfo> userInfoList;
		ConfigTable configTable = new ConfigTable(CarLikelyActivity.this);
		/**
		 * The index into userInfoList of the user whose details are shown; -1 means no user is
		 * selected and the detail panel is hidden.
		 */
		int lastClickPosition = -1;

		public List<CarInfo> getCarInfoList() {
			return carInfoList;
		}

		public void setCarInfoList(List<CarInfo> carInfoList) {
			this.carInfoList = carInfoList;
			// An empty or missing car list also clears the user selection.
			if (carInfoList == null || carInfoList.size() == 0) {
				lastClickPosition = -1;
			}
		}

		/**
		 * Appends in place, so it needs a list set earlier by a refresh.
		 */
		public void addCarInfoList(List<CarInfo> carInfoList) {
			this.carInfoList.addAll(carInfoList);
		}

		public List<UserInfo> getUserInfoList() {
			return userInfoList;
		}

		public void setUserInfoList(List<UserInfo> userInfoList) {
			this.userInfoList = userInfoList;
			// A new user list invalidates the selected index, hiding the user detail.
			lastClickPosition = -1;
		}

		private int getCarInfoCount() {
			return carInfoList == null ? 0 : carInfoList.size();
		}

		private int getUserInfoCount() {
			// The whole user list takes up one row, so this returns 0 or 1, never the number of
			// users.
			return (userInfoList == null || userInfoList.size() == 0) ? 0 : 1;
		}

		/**
		 * This is true exactly when getCount added the user row, that is, when the count is higher
		 * than the number of cars.
		 */
		private boolean isUserListShow() {
			return getCount() > getCarInfoCount();
		}

		/**
		 * Returns the avatar strip's isCatchedFocus, or false when no user row is shown.
		 */
		public boolean isEventCatched() {
			if (!isUserListShow()) {
				return false;
			} else {
				return horizontalScrollView.isCatchedFocus();
			}
		}

		/**
		 * Fills the shared user row's detail panel for one user and makes it visible. If the user
		 * row has not been built yet, nothing is drawn here, and the next getView draws the panel
		 * from lastClickPosition.
		 */
		private void refreshUserListContainer(int userListPosition) {
			UserInfo userInfo = userInfoList.get(userListPosition);
			if (avatarListHolder != null) {
				// The avatar is requested at a size variant through URL parameters, the same ones
				// the avatar strip uses.
				ImageLoaderManager.getLoader().displayImage(
						Utils.addUrlParameters(userInfo.getAvatar(), "type=u200&wf=2"),
						avatarListHolder.avatar);
				avatarListHolder.nameTxt.setText(userInfo.getName());
				avatarListHolder.titleTxt.setText(userInfo.getTitle());
				avatarListHolder.descriptionTxt.setText(userInfo.getSummary());

				avatarListHolder.userItem.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public int getCount() {
			int count = 0;
			count = getCarInfoCount();
			// For example, 0 cars with some users give 1 row and 1 car gives 2 rows, but 2 or more
			// cars give only the car rows and the users are not shown.
			if (count < 2) {
				count = count + getUserInfoCount();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Car rows return their CarInfo; the user row returns the whole user list, not a
			// single user.
			Object o = null;
			if (position < getCarInfoCount()) {
				if (carInfoList != null) {
					o = carInfoList.get(position);
				}
			} else {
				if (userInfoList != null) {
					o = userInfoList;
				}
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return position < getCarInfoCount() ? TYPE_CARINFO : TYPE_USERINFO;
		}

		ViewHolder holder;
		ViewHolder avatarListHolder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
			case TYPE_CARINFO:
				// A recycled view is reused only when the holder in its tag is of the same row
				// type; otherwise a new row is inflated.
				if (convertView != null && ((ViewHolder) convertView.getTag()).type == type) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = getLayoutInflater().inflate(R.layout.item_car_likely_list, null);
					holder = new ViewHolder();
					holder.img = (ImageView) convertView.findViewById(R.id.item_car_likely_list_img);
					holder.mainTitle = (TextView) convertView
							.findViewById(R.id.item_car_likely_list_main_title);
					holder.subTitle = (TextView) convertView
							.findViewById(R.id.item_car_likely_list_subtitle);
					holder.price = (TextView) convertView
							.findViewById(R.id.item_car_likely_list_price);
					holder.priceUnit = (TextView) convertView
							.findViewById(R.id.item_car_likely_list_price_unit);

					convertView.setTag(holder);
				}

				// The position is stored so the shared row click listener can find which car was
				// tapped.
				holder.type = type;
				holder.position = position;

				CarInfo carInfo = carInfoList.get(position);

				// Shows the car's first picture, requested at a small size through URL parameters.
				String imgUrl = carInfo.getPictures().get(0).getLink();
				ImageLoaderManager.getLoader().displayImage(
						Utils.addUrlParameters(imgUrl, "type=small&wf=2"), holder.img);

				String mainTitle;
				// The model's full name comes from the local config table. When the model id is
				// not found there, the title is the series name alone.
				CarModelItem carModelItem = configTable.getCarModeItem(ConfigTable.CAR_MODEL,
						carInfo.getModel_id());
				if (carModelItem != null) {
					mainTitle = carInfo.getSeries_name() + " " + carModelItem.getCompleteName()
							+ " ";
				} else {
					mainTitle = carInfo.getSeries_name();
				}

				// The subtitle joins the mileage text, the registration date as year and month,
				// and the city name from the config object.
				String subTitle = carInfo.getMileageText() + "， "
						+ DateUtil.format(carInfo.getRegister_time(), "yyyy年M月")
						+ "， "
						+ getConfigObj().getCityName(carInfo.getCity());
				holder.mainTitle.setText(mainTitle);
				holder.subTitle.setText(subTitle);
				holder.price.setText(carInfo.getRetail_priceText());
				holder.priceUnit.setText("万元");

				convertView.setOnClickListener(onClickListener);
				break;
			case TYPE_USERINFO:
				// The user row is kept in avatarListHolder so that refreshUserListContainer can
				// update it later, after an avatar click.
				if (convertView != null && ((ViewHolder) convertView.getTag()).type == type) {
					avatarListHolder = (ViewHolder) convertView.getTag();
				} else {
					convertView = getLayoutInflater().inflate(R.layout.item_user_info_list, null);

					avatarListHolder = new ViewHolder();

					avatarListHolder.hint = (TextView) convertView
							.findViewById(R.id.item_user_info_list_hint);
					avatarListHolder.zhanwei = (TextView) convertView
							.findViewById(R.id.item_user_info_list_trick);

					avatarListHolder.goLeftBtn = (ImageButton) convertView
							.findViewById(R.id.item_user_info_list_scroll_left);
					avatarListHolder.goRightBtn = (ImageButton) convertView
							.findViewById(R.id.item_user_info_list_scroll_right);
					avatarListHolder.customHorizontalScrollView = (CustomHorizontalScrollView) convertView
							.findViewById(R.id.item_user_info_list_scroll_container);
					// This is set only when a user row view is inflated; isEventCatched and the
					// scroll arrows read it.
					horizontalScrollView = avatarListHolder.customHorizontalScrollView;

					avatarListHolder.userItem = convertView
							.findViewById(R.id.item_user_info_list_item);
					avatarListHolder.avatarList = (LinearLayout) convertView
							.findViewById(R.id.item_user_info_list_container);
					avatarListHolder.avatar = (ImageView) convertView
							.findViewById(R.id.item_user_info_list_avatar);
					avatarListHolder.nameTxt = (TextView) convertView
							.findViewById(R.id.item_user_info_list_name);
					avatarListHolder.titleTxt = (TextView) convertView
							.findViewById(R.id.item_user_info_list_title);
					avatarListHolder.descriptionTxt = (TextView) convertView
							.findViewById(R.id.item_user_info_list_description);

					convertView.setTag(avatarListHolder);
				}

				avatarListHolder.type = type;
				avatarListHolder.position = position;

				// A stored selection is redrawn on every bind, because notifyDataSetChanged
				// rebinds this row; with no selection the detail panel is hidden.
				if (lastClickPosition >= 0) {
					refreshUserListContainer(lastClickPosition);
				} else {
					avatarListHolder.userItem.setVisibility(View.GONE);
				}

				// This view is shown only when there are no car rows.
				avatarListHolder.zhanwei.setVisibility(getCarInfoCount() > 0 ? View.GONE
						: View.VISIBLE);

				// The avatar strip is rebuilt from scratch on each bind, so a recycled row never
				// keeps old or duplicate avatars.
				avatarListHolder.avatarList.removeAllViews();

				avatarListHolder.goLeftBtn.setOnClickListener(userAvatarLeftClickListener);
				avatarListHolder.goRightBtn.setOnClickListener(userAvatarRightClickListener);
				avatarListHolder.userItem.setOnClickListener(userAvatarClickListener);

				for (int i = 0; i < userInfoList.size(); i++) {
					View avatarContainer = getLayoutInflater().inflate(
							R.layout.item_user_info_list_avatar, null);

					ImageView userAvatar = (ImageView) avatarContainer
							.findViewById(R.id.avatar);

					avatarListHolder.avatarList.addView(avatarContainer);

					ImageLoaderManager.getLoader().displayImage(
							Utils.addUrlParameters(userInfoList.get(i).getAvatar(), "type=u200&wf=2"),
							userAvatar);
					// The avatar's tag is its index in userInfoList, and the avatar click listener
					// reads it back as the selection.
					userAvatar.setTag(i);
					userAvatar.setOnClickListener(userAvatarListClickListener);

				}

				break;
			}
			return convertView;
		}

		CustomHorizontalScrollView horizontalScrollView;

		/**
		 * Opens the tapped car's detail screen. The car is handed over through the app object with
		 * its id as the suffix, the same hand-off that initData reads.
		 */
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				CarInfo carInfo = carInfoList.get(holder.position);
				String carInfoSuffix = carInfo.getId() + "";
				Intent intent = new Intent(CarLikelyActivity.this, CarDetailActivity.class);
				intent.putExtra("carInfoSuffix", carInfoSuffix);
				getApp().setIntentParams("car_info", carInfo, carInfoSuffix);
				startActivity(intent);
			}
		};
		/**
		 * Tapping the detail panel opens the selected user's page; it does nothing until an avatar
		 * has been chosen.
		 */
		OnClickListener userAvatarClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lastClickPosition >= 0) {
					UserInfo userInfo = userInfoList.get(lastClickPosition);
					String userSuffix = userInfo.getId() + "";
					Intent intent = new Intent(CarLikelyActivity.this, UserPageActivity.class);
					intent.putExtra("userSuffix", userSuffix);
					getApp().setIntentParams("user_info", userInfo, userSuffix);
					startActivity(intent);
				}
			}
		};
		/**
		 * The arrows scroll the avatar strip by 200 in either direction, through the scroll view
		 * saved when the user row was inflated.
		 */
		OnClickListener userAvatarLeftClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				horizontalScrollView.smoothScrollBy(-200, 0);
			}
		};
		OnClickListener userAvatarRightClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				horizontalScrollView.smoothScrollBy(200, 0);
			}
		};
		/**
		 * Choosing an avatar stores its index and fills the detail panel at once, then rebinds so
		 * that getView redraws the panel from the same index.
		 */
		OnClickListener userAvatarListClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();

				lastClickPosition = position;
				refreshUserListContainer(position);
				notifyDataSetChanged();
			}
		};

		/**
		 * One holder class serves both row types. type tells getView which set of fields was
		 * filled, and the other set stays null.
		 */
		class ViewHolder {
			int type;
			int position;

			ImageView img;
			TextView mainTitle;
			TextView subTitle;
			TextView price;
			TextView priceUnit;

			ImageButton goLeftBtn;
			ImageButton goRightBtn;
			CustomHorizontalScrollView customHorizontalScrollView;
			LinearLayout avatarList;
			TextView zhanwei;
			TextView hint;
			View userItem;

			ImageView avatar;
			TextView nameTxt;
			TextView titleTxt;
			TextView descriptionTxt;
		}
	}

	/**
	 * Resets all three tabs to black text with a transparent underline, then gives only the chosen
	 * tab the highlight color; an unknown type leaves no tab highlighted.
	 */
	private void refreshNavState(int currentType) {
		btnSeries.setTextColor(getResources().getColor(R.color.black));
		lineSeries.setBackgroundColor(getResources().getColor(R.color.transparent));

		btnPrice.setTextColor(getResources().getColor(R.color.black));
		linePrice.setBackgroundColor(getResources().getColor(R.color.transparent));

		btnLevel.setTextColor(getResources().getColor(R.color.black));
		lineLevel.setBackgroundColor(getResources().getColor(R.color.transparent));

		switch (currentType) {
		case TYPE_SERIES:
			btnSeries.setTextColor(getResources().getColor(R.color.red_2));
			lineSeries.setBackgroundColor(getResources().getColor(R.color.red_2));

			break;

		case TYPE_PRICE:
			btnPrice.setTextColor(getResources().getColor(R.color.red_2));
			linePrice.setBackgroundColor(getResources().getColor(R.color.red_2));
			break;

		case TYPE_LEVEL:
			btnLevel.setTextColor(getResources().getColor(R.color.red_2));
			lineLevel.setBackgroundColor(getResources().getColor(R.color.red_2));
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// A tab tap moves the pager and paints the nav at once. The page listener paints it again
		// if the page actually changes, which gives the same result.
		switch (v.getId()) {

		case R.id.back:
			finish();
			break;

		case R.id.activity_car_likely_series_txt:
			viewPager.setCurrentItem(TYPE_SERIES);
			refreshNavState(TYPE_SERIES);

			break;

		case R.id.activity_car_likely_price_txt:
			viewPager.setCurrentItem(TYPE_PRICE);
			refreshNavState(TYPE_PRICE);

			break;

		case R.id.activity_car_likely_level_txt:
			viewPager.setCurrentItem(TYPE_LEVEL);
			refreshNavState(TYPE_LEVEL);

			break;

		default:
			break;
		}

	}
}
