/*
 * Runs the home screen: two paged car lists, one for used cars and one for new cars. Each list is
 * a ViewHolder that owns its list container, CarListAdapter and Pager, and fetches pages through
 * its own GetCarInfoListInterface. Filter menus, launch intents, broadcasts and city choices add
 * or drop conditions on the visible tab's interface and then refresh that tab. Every web result
 * comes back through one shared HttpListener, which routes list data to the holder of the matching
 * tab. On create the activity starts location updates, loads config without the car tree,
 * schedules an incremental car sync ten seconds later, checks for a new app version and may show a
 * help overlay. Config data is stored in ConfigTable and HttpCacheTable, which the menus and rows
 * read back.
 */
package com.torteren.velvivio.activity.car.browse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velvivio.customviews.pager.BasePagerAdapter;
import com.velvivio.customviews.pager.BaseViewPagerHolder;
import com.velvivio.utils.DeviceInfo;
import com.velvivio.utils.Utils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.ShareActivity;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;
import com.torteren.velvivio.activity.fragment.MainBottomNavigator;
import com.torteren.velvivio.activity.fragment.MainNavigator;
import com.torteren.velvivio.activity.fragment.SortMenuContainer;
import com.torteren.velvivio.activity.othertools.SearchBizActivity;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.activity.user.UserPageActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.db.ConfigTable;
import com.torteren.velvivio.component.db.HttpCacheTable;
import com.torteren.velvivio.component.db.LogTable;
import com.torteren.velvivio.component.share.ShareBuilder;
import com.torteren.velvivio.update.DownloadFile;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.utils.PublicUtils;
import com.torteren.velvivio.views.CustomHorizontalScrollView;
import com.torteren.velvivio.views.CustomListView;
import com.torteren.velvivio.views.NoScrollViewPager;
import com.torteren.velvivio.views.dialog.EssenceAddDialog;
import com.torteren.velvivio.views.dialog.SmsDialog;
import com.torteren.velvivio.views.widget.sectionSelector.SortModel;
import com.torteren.velvivio.web.entity.AdObj;
import com.torteren.velvivio.web.entity.CarBrandItem;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.CarModelItem;
import com.torteren.velvivio.web.entity.CarSeriesItem;
import com.torteren.velvivio.web.entity.ConfigItem;
import com.torteren.velvivio.web.entity.ConfigObj;
import com.torteren.velvivio.web.entity.Pager;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.GetCarInfoListInterface;
import com.torteren.velvivio.web.interfaces.GetCityLocationInterface;
import com.torteren.velvivio.web.interfaces.GetConfigInterface;
import com.torteren.velvivio.web.interfaces.GetNearestCityInterface;
import com.torteren.velvivio.web.interfaces.GetSmsInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.SearchCarInterface;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending ShareActivity lets each row's share button open the share dialog; getShareMessage then
 * builds the content for the row stored in shareItemPosition. One onClick handles the navigator,
 * bottom bar, hint and share buttons.
 */
public class CarInfoListActivity extends ShareActivity implements View.OnClickListener {

	/**
	 * Request code for the city picker; onActivityResult ignores results that do not carry it.
	 */
	public static final int REQ_CODE_LOC = 0;

	/**
	 * Pager index of the used-car tab. It is also the holder's dataType and the type that the list
	 * callbacks use to pick a holder.
	 */
	public static final int TAB_USED_CAR = 0;

	/**
	 * Pager index of the new-car tab; processOuterRequest ignores any tab extra other than these
	 * two values.
	 */
	public static final int TAB_NEW_CAR = 1;

	MainNavigator mainNavigator;

	MainBottomNavigator bottomNavigator;

	ExPagerAdapter adapter;

	NoScrollViewPager viewPager;

	ImageView adHelper;

	/**
	 * Query state for the used-car tab. Its conditions (city, level, brand, series, price, sort)
	 * persist between requests, so every filter change edits them and then refreshes.
	 */
	GetCarInfoListInterface carInfoListInterface;

	/**
	 * Query state for the new-car tab, built with the new-car request type;
	 * ViewHolder.getCarInfoListInterface picks between the two by dataType.
	 */
	GetCarInfoListInterface newCarInfoListInterface;

	/**
	 * Search interfaces for each tab, one created with false and one with true; their results
	 * arrive in the getSearchCar and getSearchNewCar callbacks.
	 */
	SearchCarInterface searchCarInterface;

	SearchCarInterface searchNewCarInterface;

	/**
	 * Row position of the last tapped share button; getShareMessage reads it against the current
	 * tab's adapter.
	 */
	int shareItemPosition;

	SortMenuContainer sortContainer;

	View searchHintContainer;

	TextView searchHintTxt;

	ImageButton searchHintCloseBtn;

	GetNearestCityInterface getNearestCityInterface;

	Gson gson;

	GetCityLocationInterface cityLocationInterface;

	LogTable logTable;

	ConfigTable configTable;

	HttpCacheTable httpCacheTable;

	/**
	 * Config requests. Replies come back to listener's getConfig callbacks, which write them into
	 * configTable and httpCacheTable.
	 */
	GetConfigInterface api;

	/**
	 * The app-update download started from the version dialog. Because the field is static, it is
	 * shared by all instances of this activity.
	 */
	public static DownloadFile downloadFile = null;

	private LocationManagerProxy mLocationManagerProxy;

	private MyAMapLocationListener mLocationListener;

	private ConfigItem mSelCity;

	/**
	 * True while the help overlay is on screen; MyAMapLocationListener drops fixes during that
	 * time, so no city-switch dialog opens over the overlay.
	 */
	private boolean helpShowing = false;

	/**
	 * State of the overlay's do-not-show-again toggle; it takes effect only when confirm is
	 * pressed.
	 */
	private boolean showHelpAgainChecked = false;

	/**
	 * Main-thread handler. The delayed sync in onCreate reads the highest stored ids on a
	 * background thread and posts them here, so the increment request is issued on the UI thread.
	 */
	Handler handler = new Handler() {

		// onCreate sets message.what to the literal 1, so this value must stay in step with it.
		public static final int MSG_CAR_INCREMENT = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CAR_INCREMENT:
				Bundle data = msg.getData();
				final int maxBrandId = data.getInt("maxBrandId");
				final int maxSeriesId = data.getInt("maxSeriesId");
				final int maxCarModelId = data.getInt("maxCarModelId");
				// Asks only for brands, series and models newer than the highest ids already
				// stored; the reply lands in getConfigCarsIncrementSuccess.
				api.requestCarsIncrement(maxBrandId, maxSeriesId, maxCarModelId);
				break;
			}
		}

	};

	/**
	 * One callback sink shared by every web interface created in initData. List callbacks pass a
	 * tab constant, so results reach the right holder even when the other tab is on screen.
	 */
	HttpListener listener = new HttpListener() {

		@Override
		public void getConfigSuccess(ConfigObj configObj) {
			// Stores each config list under its own ConfigTable key, including the full brand
			// list. These writes run on the thread that delivered the callback.
			configTable.addConfigs(ConfigTable.CITYS, configObj.getCitys());
			configTable.addConfigs(ConfigTable.PARTS_IN, configObj.getParts().getIn());
			configTable.addConfigs(ConfigTable.PARTS_OUT, configObj.getParts().getOut());
			configTable.addConfigs(ConfigTable.PARTS_BONE, configObj.getParts().getBone());
			configTable.addConfigs(ConfigTable.PARTS_CONTROL, configObj.getParts().getControl());
			configTable.addConfigs(ConfigTable.LEVEL, configObj.getLevel());
			configTable.addConfigs(ConfigTable.COLOR, configObj.getColor());
			configTable.addConfigs(ConfigTable.SORT, configObj.getSort());
			configTable.addConfigs(ConfigTable.PRICE, configObj.getPrice());
			configTable.addConfigs(ConfigTable.CAR_BRAND, configObj.getCars());
			configTable.addConfigs(ConfigTable.CAR_CITY, configObj.getCar_city());
			configTable.addConfigValue(ConfigTable.PHONE_400, configObj.getPhone400());
			configTable.addConfigValue(ConfigTable.APP_SHARE, gson.toJson(configObj.getApp_share()));
			// Inspection level and icon data are saved as JSON strings in HttpCacheTable under
			// fixed keys, not in ConfigTable.
			httpCacheTable.setValue("KEY_INSPECT_LEVEL", gson.toJson(configObj.getInspect_level()));
			httpCacheTable.setValue("KEY_INSPECT_ICON", gson.toJson(configObj.getInspect_icon()));
			// Series are stored under their brand id and models under their series id. This builds
			// the tree that getCarSeriesList and getCarModeItem later read back.
			for (CarBrandItem carBrandItem : configObj.getCars()) {
				configTable.addConfigs(ConfigTable.CAR_SERIES, carBrandItem.getId(), carBrandItem.getSeries());
				for (CarSeriesItem carSeriesItem : carBrandItem.getSeries()) {
					configTable.addConfigs(ConfigTable.CAR_MODEL, carSeriesItem.getId(),
							carSeriesItem.getModels());
				}
			}
			getPu().putString("KEY_CHECK_MSG", configObj.getCheck());
			// Copies the app's database file to a path taken from the image loader; an IOException
			// is only printed.
			final File srcFile = new File("/data/data/com.torteren.car.secondhand/databases/my.db");
			final String targetPath = ImageLoaderManager.getInstance().getLocalPath("tmp");
			Log.d("test", targetPath);
			final File targetFile = new File(targetPath);
			try {
				Utils.copyFile(srcFile, targetFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void getConfigFailure(final String errorMsg, int code) {
			showToast(errorMsg);
		}

		@Override
		public void getConfigWithoutCarsSuccess(final ConfigObj configObj) {
			// initMap runs and the object is handed to the application before any table writes, so
			// getConfigObj callers can use it at once while the writes continue in the background.
			configObj.initMap();
			getApp().setConfigObj(configObj);
			getPu().putString("KEY_CHECK_MSG", configObj.getCheck1());
			// Database writes run on AsyncTask's shared executor, off the main thread. Unlike
			// getConfigSuccess, this path skips car brands and adds the new-car city list.
			AsyncTask.execute(new Runnable() {

				@Override
				public void run() {
					configTable.addConfigs(ConfigTable.CITYS, configObj.getCitys());
					configTable.addConfigs(ConfigTable.PARTS_IN, configObj.getParts().getIn());
					configTable.addConfigs(ConfigTable.PARTS_OUT, configObj.getParts().getOut());
					configTable.addConfigs(ConfigTable.PARTS_BONE, configObj.getParts().getBone());
					configTable.addConfigs(ConfigTable.PARTS_CONTROL, configObj.getParts().getControl());
					configTable.addConfigs(ConfigTable.LEVEL, configObj.getLevel());
					configTable.addConfigs(ConfigTable.COLOR, configObj.getColor());
					configTable.addConfigs(ConfigTable.SORT, configObj.getSort());
					configTable.addConfigs(ConfigTable.PRICE, configObj.getPrice());
					configTable.addConfigs(ConfigTable.CAR_CITY, configObj.getCar_city());
					configTable.addConfigs(ConfigTable.NEW_CAR_CITY, configObj.getNew_car_city());
					configTable.addConfigValue(ConfigTable.PHONE_400, configObj.getPhone400());
					configTable.addConfigValue(ConfigTable.APP_SHARE, gson.toJson(configObj.getApp_share()));
					httpCacheTable.setValue("KEY_INSPECT_LEVEL", gson.toJson(configObj.getInspect_level()));
					httpCacheTable.setValue("KEY_INSPECT_ICON", gson.toJson(configObj.getInspect_icon()));
				}
			});
		}

		@Override
		public void getConfigWithoutCarsFailure(String errorMsg, int code) {

		}

		@Override
		public void getConfigCarsIncrementSuccess(final ConfigObj configObj) {
			// Adds only the incremental brands, series and models on a background thread, keyed
			// brand to series to model like the full config.
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					configTable.addConfigs(ConfigTable.CAR_BRAND, configObj.getCars());
					for (CarBrandItem carBrandItem : configObj.getCars()) {
						configTable.addConfigs(ConfigTable.CAR_SERIES, carBrandItem.getId(), carBrandItem.getSeries());
						for (CarSeriesItem carSeriesItem : carBrandItem.getSeries()) {
							configTable.addConfigs(ConfigTable.CAR_MODEL, carSeriesItem.getId(),
									carSeriesItem.getModels());
						}
					}
				}
			});
		}

		@Override
		public void getConfigCarsIncrementFailure(String errorMsg, int code) {
		}

		// Hands the results to the tab's list container, which calls back caseRefresh or
		// caseLoadMore for whichever kind of load it was running. One success path therefore
		// serves both first pages and later pages.
		private void getCarListSuccess(int type, final List<CarInfo> carInfoList, final List<UserInfo> userInfoList,
				final AdObj adObj) {
			final ViewHolder holder = adapter.getHolder(type);
			CustomListviewContainer carListContainer = holder.getListViewContainer();
			carListContainer.getListFinish(new CustomListviewContainer.CustomListViewContainerListener() {

				@Override
				public void caseRefresh(CustomListView listView) {
					// A refresh replaces the rows. The user list is replaced only when one is
					// supplied, so search results, which pass null, keep the previous user list. A
					// null ad removes the ad row.
					Pager pager = holder.getPager();
					CarListAdapter carListAdapter = holder.getAdapter();
					if (userInfoList != null) {
						carListAdapter.setUserInfoList(userInfoList);
					}
					carListAdapter.setCarInfoList(carInfoList);
					carListAdapter.setAdObj(adObj);
					carListAdapter.notifyDataSetChanged();
					// Advancing after a refresh means the next load-more asks for the page after
					// the one just shown, because the holder reset the pager before this request.
					pager.incCurrentPage();
					holder.setLoading(false);
				}

				@Override
				public void caseLoadMore(CustomListView listView) {
					// An empty page marks the end: a toast is shown and the container stops
					// offering load-more. The pager is not advanced.
					if (carInfoList.size() > 0) {
						Pager pager = holder.getPager();
						CarListAdapter carListAdapter = holder.getAdapter();
						carListAdapter.addCarInfoList(carInfoList);
						carListAdapter.notifyDataSetChanged();
						pager.incCurrentPage();
					} else {
						showToast("暂无更多车辆信息", Toast.LENGTH_SHORT, Gravity.CENTER);
						CustomListviewContainer carListContainer = holder.getListViewContainer();
						carListContainer.setHasMoreData(false);
					}
					holder.setLoading(false);
				}

			});
		}

		// The container still has to be told that the load finished, but neither case touches the
		// data, so the list stays as it was.
		private void getCarListFailure(int type, final String errorMsg, int code) {
			ViewHolder holder = adapter.getHolder(type);
			CustomListviewContainer carListContainer = holder.getListViewContainer();
			carListContainer.getListFinish(new CustomListviewContainer.CustomListViewContainerListener() {

				@Override
				public void caseRefresh(CustomListView listView) {
				}

				@Override
				public void caseLoadMore(CustomListView listView) {
				}

			});
			// Errors from the hidden tab stay silent; only the visible tab shows a toast.
			if (viewPager.getCurrentItem() == type) {
				showToast(errorMsg);
			}
			// The flag is cleared on failure too, so the holder never stays marked as loading.
			holder.setLoading(false);
		}

		@Override
		public void getCarInfoListSuccess(List<CarInfo> carInfoList, List<UserInfo> userInfoList, AdObj adObj) {
			getCarListSuccess(TAB_USED_CAR, carInfoList, userInfoList, adObj);
		}

		@Override
		public void getCarInfoListFailure(String errorMsg, int code) {
			getCarListFailure(TAB_USED_CAR, errorMsg, code);
		}

		@Override
		public void getNewCarInfoListSuccess(List<CarInfo> carInfoList, List<UserInfo> userInfoList, AdObj adObj) {
			getCarListSuccess(TAB_NEW_CAR, carInfoList, userInfoList, adObj);
		}

		@Override
		public void getNewCarInfoListFailure(String errorMsg, int code) {
			getCarListFailure(TAB_NEW_CAR, errorMsg, code);
		}

		@Override
		public void getSmsSuccess() {
			getPu().sethasSendSms();
		}

		@Override
		public void getSmsFailure(String errorMsg, int code) {
		}

		@Override
		public void getSearchCarSuccess(int totalCount, List<CarInfo> list) {
			// Search results reuse the list path with no user list and no ad.
			getCarListSuccess(TAB_USED_CAR, list, null, null);
		}

		@Override
		public void getSearchCarFailure(String errorMsg, int code) {
			getCarListFailure(TAB_USED_CAR, errorMsg, code);
		}

		@Override
		public void getSearchNewCarSuccess(int totalCount, List<CarInfo> list) {
			getCarListSuccess(TAB_NEW_CAR, list, null, null);
		}

		@Override
		public void getSearchNewCarFailure(String errorMsg, int code) {
			getCarListFailure(TAB_NEW_CAR, errorMsg, code);
		}

		@Override
		public void getCityLocationSuccess(final ConfigItem city, final ConfigItem suggestCity) {
			// One resolved city is enough, so further location updates stop here.
			if (mLocationManagerProxy != null) {
				mLocationManagerProxy.removeUpdates(mLocationListener);
			}
			// The located city is saved apart from the selected city, which changes only after the
			// user accepts.
			getPu().setLocCity(city.getName());
			getPu().setLocCityId(city.getId());
			// Prompts only when the located id equals the server's suggested id and differs from
			// the selected id. For example: located 5, suggested 5, selected 3 prompts; suggested
			// 7 or selected 5 does not.
			if (city.getId() == suggestCity.getId() && city.getId() != getPu().getSelectCityId()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CarInfoListActivity.this);
				builder.setTitle("提示");
				builder.setMessage("定位到您所在的城市变更为" + city.getName() + "，\n是否切换二手车源列表信息？");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						mainNavigator.setCity(suggestCity.getName());
						getPu().setSelectCity(suggestCity.getName());
						getPu().setSelectCityId(suggestCity.getId());
						// setCity puts the city on the used-car tab and refreshes it.
						adapter.setCity(suggestCity.getId());
					}
				});
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.show();
			}

		}

		@Override
		public void getCityLocationFailure(String errorMsg, int code) {
			showToast(errorMsg);
		}

		@Override
		public void getNearestCitySuccess(final ConfigItem reqCity, final ConfigItem rspCity) {
			// A positive id means the server found a nearby city with listings. The hint then
			// names it and the selection switches to it; otherwise only the hint is shown and the
			// filters stay as they are.
			if (rspCity != null && rspCity.getId() > 0) {
				showSearchHint("暂无" + reqCity.getName() + "二手车信息，最近车源城市是" + rspCity.getName());
				getPu().setSelectCity(rspCity.getName());
				mainNavigator.setCity(rspCity.getName());
				getPu().setSelectCityId(rspCity.getId());
				adapter.setCity(rspCity.getId());
			} else {
				showSearchHint("暂无" + reqCity.getName() + "二手车信息");
			}
		}

		@Override
		public void getNearestCityFailure(String errorMsg, int code) {
			showToast(errorMsg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up before initData sets the adapter and the saved city, and initEvent
		// needs both. processOuterRequest then applies any tab or filter extras from the launching
		// intent.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carinfo_list);
		initView();
		initData();
		initEvent();
		// Location updates through the lbs provider, at a 3000 ms interval with 15 as the minimum
		// distance; fixes reach MyAMapLocationListener.
		mLocationManagerProxy.requestLocationData("lbs", 3 * 1000, 15, mLocationListener);
		processOuterRequest();

		// Loads all config except the car tree; cars arrive later through the increment request.
		api.requestWithoutCars();
		// 10秒钟之后后取当前最新的车型配置信息
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The max-id lookups are table queries, so they run on a background thread; the
				// result goes back to handler as a message.
				AsyncTask.execute(new Runnable() {
					@Override
					public void run() {
						long t1 = System.currentTimeMillis();
						int maxBrandId = configTable.getMaxCarBrandId();
						int maxSeriesId = configTable.getMaxCarSeriesId();
						int maxCarModelId = configTable.getMaxCarModelId();
						long t2 = System.currentTimeMillis();
						Log.d("test", "t:" + (t2 - t1) + ",maxBrandId:" + maxBrandId + ",maxSeriesId:" + maxSeriesId + ",maxCarModelId:"
								+ maxCarModelId);
						Message message = new Message();
						// 对应 handler 中的 MSG_CAR_INCREMENT
						message.what = 1;
						Bundle data = new Bundle();
						data.putInt("maxBrandId", maxBrandId);
						data.putInt("maxSeriesId", maxSeriesId);
						data.putInt("maxCarModelId", maxCarModelId);
						message.setData(data);
						handler.sendMessage(message);
					}
				});

			}
		}, 10000);

		// The version check and the help overlay come last, after loading has started.
		getNewPackage();
		showHelp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location restarts only on the used-car tab and only when the stack manager counts this
		// as the only activity.
		if (adapter.getCurrentHolderDataType() == TAB_USED_CAR && getApp().getActivityStackManager().getCount() == 1) {
			mLocationManagerProxy.requestLocationData("lbs", 3 * 1000, 15, mLocationListener);
		}
	}

	@Override
	protected void onPause() {
		// Stops location updates whenever the screen leaves the foreground; onResume decides
		// whether to restart them.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(mLocationListener);
		}
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(mLocationListener);
			mLocationManagerProxy.destory();
		}
		// After release both fields are null, so the null checks in onPause and
		// getCityLocationSuccess skip the proxy.
		mLocationManagerProxy = null;
		mLocationListener = null;
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes processOuterRequest read the new extras instead of those of the intent
		// that created the activity.
		setIntent(intent);
		processOuterRequest();
	}

	/**
	 * Applies the launching intent: switches the pager, bottom bar and navigator to the requested
	 * tab, rebuilds that tab's conditions from non-zero id extras, and refreshes when filters or a
	 * keyword arrived or the list is still empty.
	 */
	private void processOuterRequest() {
		int tab = getIntent().getIntExtra("tab", TAB_USED_CAR);
		// Unknown tab values, and calls made before the views exist, are ignored.
		if ((tab != TAB_USED_CAR && tab != TAB_NEW_CAR) || viewPager == null || adapter == null) {
			return;
		}
		// The city bar shows only on the new-car tab; the user button and location only on the
		// used-car tab.
		sortContainer.showCityBar(tab != TAB_USED_CAR);
		mainNavigator.showUserButton(tab != TAB_NEW_CAR);
		mainNavigator.showTitleNewCar(tab == TAB_NEW_CAR);
		mainNavigator.showCityLocation(tab != TAB_NEW_CAR);
		viewPager.setCurrentItem(tab);
		bottomNavigator.selectTab(tab);

		boolean refresh = false;
		int cityId = getIntent().getIntExtra("cityId", 0);
		int typeId = getIntent().getIntExtra("typeId", 0);
		int brandId = getIntent().getIntExtra("brandId", 0);
		int seriesId = getIntent().getIntExtra("seriesId", 0);
		int priceId = getIntent().getIntExtra("priceId", 0);
		int sortId = getIntent().getIntExtra("sortId", 0);
		// Zero means not set. Any non-zero id first wipes the tab's existing conditions, so only
		// the passed filters remain.
		if (cityId != 0 || typeId != 0 || brandId != 0 || seriesId != 0 || priceId != 0 || sortId != 0) {
			refresh = true;
			adapter.getCurrentHolderInterface().clearCond(adapter.getCurrentHolderDataType() == TAB_NEW_CAR);
			GetCarInfoListInterface getCarInfoListInterface = adapter.getCurrentHolderInterface();
			if (cityId != 0) {
				getCarInfoListInterface.addCondition(GetCarInfoListInterface.OPT_CITY, cityId);
			}
			if (typeId != 0) {
				getCarInfoListInterface.addCondition(GetCarInfoListInterface.OPT_LEVEL, typeId);
			}
			// A series id wins over a brand id, because the series already implies its brand. For
			// example, brandId 4 with seriesId 20 adds only the series condition.
			if (seriesId != 0) {
				getCarInfoListInterface.addCondition(GetCarInfoListInterface.OPT_SERIY, seriesId);
			} else if (brandId != 0) {
				getCarInfoListInterface.addCondition(GetCarInfoListInterface.OPT_BRAND, brandId);
			}
			if (priceId != 0) {
				getCarInfoListInterface.addCondition(GetCarInfoListInterface.OPT_PRICE, priceId);
			}
			if (sortId != 0) {
				getCarInfoListInterface.addCondition(GetCarInfoListInterface.OPT_SORT, sortId);
			}
		}
		// A non-empty keyword resets the menu choices and the tab's conditions, then forces a
		// refresh.
		String keyWord = getIntent().getStringExtra("key_word");
		if (!TextUtils.isEmpty(keyWord)) {
			refresh = true;
			resetCurrentChoosing();
		}
		// The holder's adapter is null until the pager has built its view, so a refresh is tried
		// only after that; an empty list also counts as needing one.
		if (adapter.getCurrentHolderAdapter() != null) {
			if (!refresh && adapter.getCurrentHolderAdapter().getCount() == 0) {
				refresh = true;
			}
			if (refresh) {
				adapter.getCurrentHolder().refresh();
			}
		}
	}

	private void initView() {
		mainNavigator = (MainNavigator) $(R.id.activity_carinfo_list_navigator);
		bottomNavigator = (MainBottomNavigator) $(R.id.combine_main_bottom_navigator);
		adHelper = (ImageView) $(R.id.activity_carinfo_list);
		sortContainer = (SortMenuContainer) $(R.id.activity_carinfo_list_sort_menu_container);
		searchHintContainer = $(R.id.activity_carinfo_list_search_hint_container);
		searchHintTxt = (TextView) $(R.id.activity_carinfo_list_search_hint);
		searchHintCloseBtn = (ImageButton) $(R.id.activity_carinfo_list_search_hint_close);
		viewPager = (NoScrollViewPager) $(R.id.activity_carinfo_list_pager);
		// Tabs change only through the bottom navigator, so swiping is turned off.
		viewPager.setNoScroll(true);

	}

	private void initData() {
		// init interface
		cityLocationInterface = new GetCityLocationInterface(listener, this);
		getNearestCityInterface = new GetNearestCityInterface(listener, this);
		carInfoListInterface = new GetCarInfoListInterface(listener, this, GetCarInfoListInterface.REQUEST_TYPE_OLD_CAR);
		newCarInfoListInterface = new GetCarInfoListInterface(listener, this, GetCarInfoListInterface.REQUEST_TYPE_NEW_CAR);
		searchCarInterface = new SearchCarInterface(listener, this, false);
		searchNewCarInterface = new SearchCarInterface(listener, this, true);
		api = new GetConfigInterface(listener, this);

		// init var
		configTable = new ConfigTable(this);
		httpCacheTable = new HttpCacheTable(this);
		gson = new Gson();

		// init data
		List<ViewHolder> holders = new ArrayList<ViewHolder>();
		// Holder order must match the tab constants, because pager position, holder index and
		// dataType are used interchangeably.
		holders.add(new ViewHolder(TAB_USED_CAR));
		holders.add(new ViewHolder(TAB_NEW_CAR));
		adapter = new ExPagerAdapter();
		adapter.setHolders(holders);
		viewPager.setAdapter(adapter);
		// Restores the saved city. setCity adds it as a used-car condition and asks for a refresh,
		// which the holder carries out only once its list exists.
		mainNavigator.setCity(getPu().getSelectCity());
		adapter.setCity(getPu().getSelectCityId());
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationListener = new MyAMapLocationListener();
	}

	private void initEvent() {
		mainNavigator.initEvent(this);
		searchHintContainer.setOnClickListener(CarInfoListActivity.this);
		searchHintCloseBtn.setOnClickListener(CarInfoListActivity.this);

		// Waits for the first layout in which the pager has a non-zero size, then removes itself
		// and loads the first page if the current list is empty. The width and height fields make
		// any later call return early.
		ViewTreeObserver vto = viewPager.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			int width, height;

			@Override
			public void onGlobalLayout() {

				if (width != 0 || height != 0) {
					return;
				}
				width = viewPager.getWidth();
				height = viewPager.getHeight();
				if (width == 0 || height == 0) {
					return;
				}
				// Before Jelly Bean the removal method has the older name, so the call is chosen
				// by platform version.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				if (adapter.getCurrentHolderAdapter().getCount() == 0) {
					adapter.getCurrentHolder().refresh();
				}
			}
		});

		bottomNavigator.initEvent(CarInfoListActivity.this);

		// Each menu choice edits one condition on the current tab's interface and refreshes that
		// tab. The getters report current values so the menu can mark what is selected.
		sortContainer.setSortListener(new SortMenuContainer.SortMenuContainerListener() {

			@Override
			public void onShow() {

			}

			@Override
			public void onHide() {
			}

			@Override
			public String getCityName(int selectedCityId) {
				return getConfigObj().getCityName(selectedCityId);
			}

			@Override
			public List<ConfigItem> getCar_city() {
				// The city choices differ per tab: new-car cities on the new-car page, car cities
				// otherwise.
				return viewPager.getCurrentItem() == TAB_NEW_CAR ? getConfigObj().getNew_car_city() : getConfigObj().getCar_city();
			}

			@Override
			public int getSelectedCityId() {
				return adapter.getCurrentHolderInterface().getConditionVal(GetCarInfoListInterface.OPT_CITY);
			}

			@Override
			public void onSortByCityItemClick(SortModel item) {
				PublicUtils.onEvent(CarInfoListActivity.this, "Home_Click_City");
				adapter.getCurrentHolderInterface().addCondition(GetCarInfoListInterface.OPT_CITY, item.getId());
				adapter.refreshCurrentContainer();
			}

			@Override
			public void onSortByCityAllClick(View v) {
				adapter.getCurrentHolderInterface().delCondition(GetCarInfoListInterface.OPT_CITY);
				adapter.refreshCurrentContainer();
			}

			@Override
			public void onSortByCityClose(View v) {
			}

			@Override
			public List<ConfigItem> getLevel() {
				return getConfigObj().getLevel();
			}

			@Override
			public int getSelectedTypeId() {
				return adapter.getCurrentHolderInterface().getConditionVal(GetCarInfoListInterface.OPT_LEVEL);
			}

			@Override
			public void onSortByTypeItemClick(ConfigItem item) {
				PublicUtils.onEvent(CarInfoListActivity.this, viewPager.getCurrentItem() == TAB_USED_CAR ? "Home_Click_Class"
						: "NewCar_Click_Class");
				adapter.getCurrentHolderInterface().addCondition(GetCarInfoListInterface.OPT_LEVEL, item.getId());
				adapter.refreshCurrentContainer();
			}

			@Override
			public void onSortByTypeAllClick() {
				adapter.getCurrentHolderInterface().delCondition(GetCarInfoListInterface.OPT_LEVEL);
				adapter.refreshCurrentContainer();
			}

			@Override
			public void onSortByTypeClose() {
			}

			@Override
			public List<CarBrandItem> getCarBrandList() {
				// Brand and series lists come from the local table filled by the config and
				// increment callbacks, so they grow after the delayed sync.
				return configTable.getCarBrandList();
			}

			@Override
			public List<CarSeriesItem> getCarSeriesList(int seriesId) {
				return configTable.getCarSeriesList(seriesId);
			}

			// Choosing all brands drops both brand and series, since a leftover series would still
			// narrow the list to one brand.
			@Override
			public void onSortByBrandAllClick() {
				GetCarInfoListInterface getCarInfoListInterface = adapter.getCurrentHolderInterface();
				getCarInfoListInterface.delCondition(GetCarInfoListInterface.OPT_BRAND);
				getCarInfoListInterface.delCondition(GetCarInfoListInterface.OPT_SERIY);
				adapter.refreshCurrentContainer();
			}

			// Choosing all series of a brand clears both conditions, then filters by that brand
			// alone.
			@Override
			public void onSortBySeriesAllClick(int selectedBrandId, String selectedBrandName) {
				GetCarInfoListInterface currentInterface = adapter.getCurrentHolderInterface();
				currentInterface.delCondition(GetCarInfoListInterface.OPT_BRAND);
				currentInterface.delCondition(GetCarInfoListInterface.OPT_SERIY);
				currentInterface.addCondition(GetCarInfoListInterface.OPT_BRAND, selectedBrandId);
				adapter.refreshCurrentContainer();
			}

			// A series click replaces any brand condition with the series, the same rule
			// processOuterRequest follows.
			@Override
			public void onSortBydSeriesItemClick(CarSeriesItem item) {
				PublicUtils.onEvent(CarInfoListActivity.this, viewPager.getCurrentItem() == TAB_USED_CAR ? "Home_Click_Brand"
						: "NewCar_Click_Brand");
				GetCarInfoListInterface currentHolderInterface = adapter.getCurrentHolderInterface();
				currentHolderInterface.delCondition(GetCarInfoListInterface.OPT_BRAND);
				currentHolderInterface.delCondition(GetCarInfoListInterface.OPT_SERIY);
				currentHolderInterface.addCondition(GetCarInfoListInterface.OPT_SERIY, item.getId());
				adapter.refreshCurrentContainer();
			}

			@Override
			public void onSortByBrandClose() {

			}

			@Override
			public List<ConfigItem> getPriceList() {
				return getConfigObj().getPrice();
			}

			@Override
			public int getSelectedPriceId() {
				return adapter.getCurrentHolderInterface().getConditionVal(GetCarInfoListInterface.OPT_PRICE);
			}

			@Override
			public void onSortByPriceItemClick(ConfigItem item) {
				PublicUtils.onEvent(CarInfoListActivity.this, viewPager.getCurrentItem() == TAB_USED_CAR ? "Home_Click_Price"
						: "NewCar_Click_Price");
				GetCarInfoListInterface getCarInfoListInterface = adapter.getCurrentHolderInterface();
				getCarInfoListInterface.addCondition(GetCarInfoListInterface.OPT_PRICE, item.getId());
				adapter.refreshCurrentContainer();
			}

			@Override
			public void onSortByPriceAllClick() {
				adapter.getCurrentHolderInterface().delCondition(GetCarInfoListInterface.OPT_PRICE);
				adapter.refreshCurrentContainer();
			}

			@Override
			public void onSortByPriceClose() {
			}

			@Override
			public List<ConfigItem> getOrderList() {
				return getConfigObj().getSort();
			}

			@Override
			public int getSelectedOrderId() {
				return adapter.getCurrentHolderInterface().getConditionVal(GetCarInfoListInterface.OPT_SORT);
			}

			@Override
			public void onSortByOrderItemClick(ConfigItem item) {
				PublicUtils.onEvent(CarInfoListActivity.this, viewPager.getCurrentItem() == TAB_USED_CAR ? "Home_Click_Sort"
						: "NewCar_Click_Sort");
				GetCarInfoListInterface getCarInfoListInterface = adapter.getCurrentHolderInterface();
				getCarInfoListInterface.addCondition(GetCarInfoListInterface.OPT_SORT, item.getId());
				adapter.refreshCurrentContainer();
			}

			@Override
			public void onSortByOrderClose() {
			}

		});

		// The list reacts to a posted car, a request to show the main list and a buy action;
		// onMessageReceive handles them.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("msg_post_carinfo_success");
		intentFilter.addAction("view_main_car_list");
		intentFilter.addAction("msg_buy_car_from_main_list");
		startReciveMessage(intentFilter);

	}

	private void showSearchHint(final String hintTxt) {
		sortContainer.showHintAutoFadeOut(hintTxt);
	}

	@Override
	protected void onMessageReceive(Intent intent) {
		String action = intent.getAction();
		// After a car is posted or the main list is requested, the sort condition is dropped and
		// the current tab reloads.
		if (action.equals("msg_post_carinfo_success") || action.equals("view_main_car_list")) {
			adapter.getCurrentHolderInterface().delCondition(GetCarInfoListInterface.OPT_SORT);
			adapter.refreshCurrentContainer();
		}

		// The SMS request and the SMS dialog each happen once. The request is marked done in
		// getSmsSuccess; the dialog is marked right after it is shown.
		if (action.equals("msg_buy_car_from_main_list")) {
			// 第一次发送短息
			if (!getPu().hasSendSms()) {
				new GetSmsInterface(listener, this).request(GetSmsInterface.TYPE_CAR_BUY);
			}
			// 第一次显示短信对话框
			if (!getPu().hasShowSmsDialog()) {
				SmsDialog smsDialog = new SmsDialog(this, R.style.noTitleDialog);
				smsDialog.show();
				getPu().setHasShowSmsDialog();
			}
		}
	}

	/**
	 * Resets the menu for the current page and clears that tab's conditions; clearCond is told
	 * whether this is the new-car tab.
	 */
	private void resetCurrentChoosing() {
		sortContainer.resetChoosing(viewPager.getCurrentItem(), false);
		adapter.getCurrentHolderInterface().clearCond(adapter.getCurrentHolderDataType() == TAB_NEW_CAR);
	}

	/**
	 * Created on first use.
	 */
	private LogTable getLogTable() {
		if (logTable == null) {
			logTable = new LogTable(this);
		}
		return logTable;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_carinfo_list_search_hint_close:
			searchHintContainer.setVisibility(View.GONE);
			break;
		// Switching tabs also toggles the navigator buttons, resets the menu for the new tab and
		// loads it if empty. Tapping the tab already shown only logs the event.
		case R.id.combine_main_bottom_navigator_main:
			PublicUtils.onEvent(this, "Home_Click");
			if (viewPager.getCurrentItem() != TAB_USED_CAR) {
				bottomNavigator.selectTab(MainBottomNavigator.TYPE_MAIN);
				viewPager.setCurrentItem(TAB_USED_CAR, false);
				sortContainer.showCityBar(false);
				mainNavigator.showUserButton(true);
				mainNavigator.showTitleNewCar(false);
				mainNavigator.showCityLocation(true);
				sortContainer.resetChoosing(viewPager.getCurrentItem(), true);
				if (adapter.getCurrentHolderAdapter().getCount() == 0) {
					adapter.refreshCurrentContainer();
				}
			}
			break;
		case R.id.combine_main_bottom_navigator_new_car:
			PublicUtils.onEvent(this, "NewCar_Click");
			if (viewPager.getCurrentItem() != TAB_NEW_CAR) {
				bottomNavigator.selectTab(MainBottomNavigator.TYPE_NEW_CAR);
				viewPager.setCurrentItem(TAB_NEW_CAR, false);
				sortContainer.showCityBar(true);
				mainNavigator.showUserButton(false);
				mainNavigator.showTitleNewCar(true);
				mainNavigator.showCityLocation(false);
				sortContainer.resetChoosing(viewPager.getCurrentItem(), true);
				if (adapter.getCurrentHolderAdapter().getCount() == 0) {
					adapter.refreshCurrentContainer();
				}
			}
			break;
		case R.id.combine_main_navigator_loc:
		case R.id.combine_main_navigator_city:
			// The chosen city comes back in onActivityResult under REQ_CODE_LOC.
			startActivityForResult(new Intent(this, CityLocationActivity.class), REQ_CODE_LOC);
			break;
		case R.id.combine_main_navigator_icon:
			PublicUtils.onEvent(this, "Home_Click_Niuer_Icon");
			onTitleIconClick();
			break;
		case R.id.combine_main_navigator_title_new_car:
			PublicUtils.onEvent(this, "NewCar_Click_NewCar_Icon");
			onTitleIconClick();
			break;
		case R.id.combine_main_navigator_search:
			PublicUtils.onEvent(this, viewPager.getCurrentItem() == TAB_USED_CAR ? "Home_Click_Search_Icon" : "NewCar_Click_Search_Icon");
			startActivity(new Intent(this, com.torteren.velvivio.activity.search.SearchCarActivity.class));
			break;
		case R.id.combine_main_navigator_user:
			PublicUtils.onEvent(this, "Home_Click_Expert_Icon");
			startActivity(new Intent(this, SearchBizActivity.class));
			break;
		case R.id.item_car_info_share:
			PublicUtils.onEvent(this, "Home_To_Share_Button");
			// getView set the row position as this button's tag.
			shareItemPosition = (Integer) v.getTag();
			openShareDialog();
			break;
		}
	}

	/**
	 * The title icon clears filters and reloads only when the tab has conditions; an unfiltered
	 * list is left as it is.
	 */
	private void onTitleIconClick() {
		if (adapter.getCurrentHolderInterface().hasCond()) {
			resetCurrentChoosing();
			adapter.getCurrentHolder().refresh();
		}
	}

	/**
	 * Receives fixes from the location proxy; only the AMapLocation overload does any work.
	 */
	class MyAMapLocationListener implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// Fixes that arrive while the help overlay is up are dropped, but updates keep
			// running, so a later fix is used once the overlay closes.
			if (amapLocation != null && !helpShowing) {
				// Error code zero means success, and the coordinates go to the city lookup. Any
				// other code shows the message and stops updates until onResume asks again.
				if (amapLocation.getAMapException().getErrorCode() == 0) {
					Double geoLat = amapLocation.getLatitude();
					Double geoLng = amapLocation.getLongitude();
					cityLocationInterface.request(geoLat, geoLng);
				} else {
					showToast("城市定位失败\n" + amapLocation.getAMapException().getErrorMessage());
					mLocationManagerProxy.removeUpdates(mLocationListener);
				}
			}
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	protected void onShareSuccess() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Applies only a successful pick that carries both extras. The id defaults to -1, and
		// setCity drops the city condition for any id not above zero.
		if (requestCode == REQ_CODE_LOC && resultCode == RESULT_OK && data != null && data.hasExtra("CITY_ID")
				&& data.hasExtra("CITY_NAME")) {
			final String selCityName = data.getStringExtra("CITY_NAME");
			final int selCityId = data.getIntExtra("CITY_ID", -1);
			getPu().setSelectCity(selCityName);
			mainNavigator.setCity(selCityName);
			getPu().setSelectCityId(selCityId);
			adapter.setCity(selCityId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Pager adapter over the two holders; "current" always means the holder at the pager's current
	 * item.
	 */
	public class ExPagerAdapter extends BasePagerAdapter<ViewHolder> {

		public ViewHolder getCurrentHolder() {
			return getHolder(viewPager.getCurrentItem());
		}

		public CarListAdapter getCurrentHolderAdapter() {
			return getCurrentHolder().getAdapter();
		}

		public GetCarInfoListInterface getCurrentHolderInterface() {
			return getCurrentHolder().getCarInfoListInterface();
		}

		public int getCurrentHolderDataType() {
			return getCurrentHolder().dataType;
		}

		public void refreshCurrentContainer() {
			getCurrentHolder().refresh();
		}

		/**
		 * The city always applies to the used-car holder, whichever tab is shown. Zero or a
		 * negative id means all cities, so the condition is removed.
		 */
		public void setCity(int cityId) {
			ViewHolder holder = getHolder(TAB_USED_CAR);
			if (cityId > 0) {
				holder.getCarInfoListInterface().addCondition(GetCarInfoListInterface.OPT_CITY, cityId);
			} else {
				holder.getCarInfoListInterface().delCondition(GetCarInfoListInterface.OPT_CITY);
			}
			holder.refresh();
		}

	}

	/**
	 * One per tab. It builds its list view lazily and keeps the adapter and pager for as long as
	 * the holder lives.
	 */
	class ViewHolder extends BaseViewPagerHolder {

		private int dataType;

		public ViewHolder(int dataType) {
			super();
			this.dataType = dataType;
		}

		CustomListviewContainer listViewContainer;

		private CarListAdapter adapter;

		private Pager pager;

		private boolean isLoading;

		@Override
		public View getView() {
			// Returning the existing container keeps the loaded rows when the pager asks for the
			// view again.
			if (listViewContainer != null) {
				return listViewContainer;
			}

			listViewContainer = (CustomListviewContainer) LayoutInflater.from(CarInfoListActivity.this)
					.inflate(R.layout.combine_custom_listview_container_3, null, false)
					.findViewById(R.id.activity_carinfo_list_list);
			adapter = new CarListAdapter();
			pager = new Pager();
			listViewContainer.setAdapter(adapter);
			listViewContainer.setLoadingListener(new CustomListviewContainer.CustomListViewContainerListener() {

				@Override
				public void caseRefresh(CustomListView listView) {
					// Shows cached rows first when the tab's cache entry parses, then resets
					// paging and requests the first page, whose reply replaces them.
					List<CarInfo> list = loadDataFromCache(dataType);
					if (list != null) {
						getAdapter().setCarInfoList(list);
						getAdapter().notifyDataSetChanged();

					}
					isLoading = true;
					pager.reset();
					requestApi();
				}

				@Override
				public void caseLoadMore(CustomListView listView) {
					// Load-more keeps the pager where the last successful page left it.
					isLoading = true;
					requestApi();
				}
			});
			// Image loading pauses during flings but not during normal scrolling.
			listViewContainer.getListView().setOnScrollListener(
					new PauseOnScrollListener(ImageLoaderManager.getLoader(), false, true));
			return listViewContainer;
		}

		/**
		 * Each tab reads its own cache key. Malformed JSON returns null, like a missing entry, so
		 * caseRefresh just skips the cached display.
		 */
		public List<CarInfo> loadDataFromCache(int dataType) {
			List<CarInfo> list = null;

			if (httpCacheTable != null) {

				try {
					String str = null;
					if (dataType == TAB_USED_CAR) {
						str = httpCacheTable.getValue("car_info_json");
					}
					if (dataType == TAB_NEW_CAR) {
						str = httpCacheTable.getValue("new_car_info_json");
					}
					if (str != null) {
						list = gson.fromJson(str, new TypeToken<List<CarInfo>>() {
						}.getType());
					}
				} catch (JsonSyntaxException ex) {
				}
			}
			return list;
		}

		public void refresh() {
			// Without a built container there is nothing to refresh, so the call does nothing
			// before getView runs.
			if (listViewContainer != null) {
				listViewContainer.manulyRefreshing();
			}
		}

		private void requestApi() {
			// Page number and size come from pager, which getCarListSuccess advances.
			getCarInfoListInterface().request(pager.getCurrentPage(), pager.getPageCount());
		}

		public GetCarInfoListInterface getCarInfoListInterface() {
			// Picks the interface by dataType, so the new-car holder always queries with new-car
			// conditions.
			return dataType == TAB_NEW_CAR ? newCarInfoListInterface : carInfoListInterface;
		}

		public SearchCarInterface getSearchCarListInterface() {
			return dataType == TAB_NEW_CAR ? searchNewCarInterface : searchCarInterface;
		}

		public CustomListviewContainer getListViewContainer() {
			return listViewContainer;
		}

		public CarListAdapter getAdapter() {
			return adapter;
		}

		public Pager getPager() {
			return pager;
		}

		public boolean isLoading() {
			return isLoading;
		}

		public void setLoading(boolean isLoading) {
			this.isLoading = isLoading;
		}
	}

	/**
	 * Rows are an optional ad at position 0, then the car rows, then one user-list row that
	 * appears only when there are fewer than two cars.
	 */
	class CarListAdapter extends BaseAdapter {

		/**
		 * Set when the ad's close strip is tapped; the ad row then stays hidden for the life of
		 * this adapter.
		 */
		boolean isCloseAd = false;
		
		/**
		 * Set once the ad has been opened. It stops the red-dot reminder that closing a special ad
		 * would otherwise set.
		 */
		boolean isBrowseAd = false;

		private static final int TYPE_CARINFO = 0;

		private static final int TYPE_USERINFO = 1;

		private static final int TYPE_AD = 2;

		/**
		 * The close strip is the rightmost twelfth of the ad's width. On a 1080-pixel view, 1080 /
		 * 12 = 90, so a release with x above 990 closes the ad.
		 */
		private static final int ADS_ClOSE_AREA = 12;
		
		AdObj adObj;
		
		public AdObj getAdObj() {
			return adObj;
		}

		public void setAdObj(AdObj adObj) {
			this.adObj = adObj;
		}

		List<CarInfo> carInfoList;

		List<UserInfo> userInfoList;

		public List<CarInfo> getCarInfoList() {
			return carInfoList;
		}

		/**
		 * A null or empty list clears the selected user, so no stale index survives.
		 */
		public void setCarInfoList(List<CarInfo> carInfoList) {
			this.carInfoList = carInfoList;
			if (carInfoList == null || carInfoList.size() == 0) {
				lastClickPosition = -1;
			}
		}

		/**
		 * Appends to the existing rows, creating the list if none exists yet.
		 */
		public void addCarInfoList(List<CarInfo> carInfoList) {
			if (this.carInfoList == null) {
				this.carInfoList = new ArrayList<CarInfo>();
			}
			this.carInfoList.addAll(carInfoList);
		}

		public List<UserInfo> getUserInfoList() {
			return userInfoList;
		}

		public void setUserInfoList(List<UserInfo> userInfoList) {
			this.userInfoList = userInfoList;
			// The selection is cleared on every user-list change, because the old index may point
			// at a different user.
			lastClickPosition = -1;
		}

		private int getCarInfoCount() {
			return carInfoList == null ? 0 : carInfoList.size();
		}

		/**
		 * All users share one row, so the count is only 0 or 1.
		 */
		private int getUserInfoCount() {
			if (userInfoList == null || userInfoList.size() == 0) {
				return 0;
			} else {
				return 1;
			}
		}

		/**
		 * The ad needs both an image and a target page, and must not have been closed.
		 */
		private int getAdCount() {
			return isCloseAd == false && adObj != null && !TextUtils.isEmpty(adObj.getImg())
					&& !TextUtils.isEmpty(adObj.getWap()) ? 1 : 0;
		}

		private boolean isUserListShow() {
			return getCount() > getCarInfoCount();
		}

		/**
		 * Lets the list ask whether the horizontal avatar strip holds the touch; false when no
		 * extra row is counted or no strip has been built.
		 */
		public boolean isEventCatched() {
			if (isUserListShow() && horizontalScrollView != null) {
				return this.horizontalScrollView.isCatchedFocus();
			}
			return false;
		}

		/**
		 * With 0 or 1 car the user row is added. For example, 1 car with an ad and users gives 3
		 * rows, while 5 cars with an ad give 6.
		 */
		@Override
		public int getCount() {
			int carInfoCount = getCarInfoCount();
			if (carInfoCount < 2) {
				return carInfoCount + getAdCount() + getUserInfoCount();
			} else {
				return carInfoCount + getAdCount();
			}
		}

		@Override
		public Object getItem(int position) {
			// Positions shift by one when the ad is shown. With an ad and 1 car, position 1 is car
			// index 0 and position 2 returns the whole user list.
			Object o = null;
			int adCount = getAdCount();
			if (adCount > 0) {
				if (position == 0) {
					o = adObj;
				} else if (position < getCarInfoCount() + adCount) {
					o = carInfoList == null ? null : carInfoList.get(position - adCount);
				} else {
					o = userInfoList == null ? null : userInfoList;
				}
			} else {
				if (position < getCarInfoCount()) {
					o = carInfoList == null ? null : carInfoList.get(position);
				} else {
					o = userInfoList == null ? null : userInfoList;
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
			// Uses the same position layout as getItem, so each position gets the matching view
			// type.
			int adCount = getAdCount();
			if (adCount > 0) {
				if (position == 0) {
					return TYPE_AD;
				} else if (position < getCarInfoCount() + adCount) {
					return TYPE_CARINFO;
				} else {
					return TYPE_USERINFO;
				}
			} else {
				if (position < getCarInfoCount()) {
					return TYPE_CARINFO;
				} else {
					return TYPE_USERINFO;
				}
			}
		}

		/**
		 * Last holders bound for car or ad rows and for the user row. The avatar listeners and
		 * refreshUserListContainer act on avatarListHolder.
		 */
		ViewHolder holder;

		ViewHolder avatarListHolder;

		CustomHorizontalScrollView horizontalScrollView;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);

			switch (type) {
			case TYPE_CARINFO:
				// A recycled view is reused only if it was built for the same row type, since the
				// three layouts differ.
				if (convertView != null && ((ViewHolder) convertView.getTag()).type == type) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = getLayoutInflater().inflate(R.layout.item_car_info, null);
					holder = new ViewHolder();
					holder.shareBtn = (ImageButton) convertView.findViewById(R.id.item_car_info_share);
					holder.qaImg = (ImageView) convertView.findViewById(R.id.item_car_info_qa);
					holder.qaTypeImg = (ImageView) convertView.findViewById(R.id.item_car_info_qa_type);
					holder.bargain = (ImageView) convertView.findViewById(R.id.item_car_info_bargain);
					holder.carImg = (ImageView) convertView.findViewById(R.id.item_car_info_image);
					holder.userAvatar = (ImageView) convertView.findViewById(R.id.item_car_info_user_avatar);
					holder.mainTitle = (TextView) convertView.findViewById(R.id.item_car_info_title_main);
					holder.subTitle = (TextView) convertView.findViewById(R.id.item_car_info_title_sub);
					holder.price = (TextView) convertView.findViewById(R.id.item_car_info_price);
					holder.priceUnit = (TextView) convertView.findViewById(R.id.item_car_info_price_unit);
					holder.inspectImg = convertView.findViewById(R.id.item_car_info_inspect);
					holder.carSale = (LinearLayout) convertView.findViewById(R.id.item_car_info_sale);
					holder.saleNum = (TextView) convertView.findViewById(R.id.item_car_info_sale_num);
					holder.priceDown = (TextView) convertView.findViewById(R.id.item_car_info_price_down);
					convertView.setTag(holder);
				}

				holder.position = position;
				holder.type = type;

				CarInfo carInfo = (CarInfo) getItem(position);
				// The first picture is the thumbnail; size parameters are added to every image
				// URL.
				String imgUrl = carInfo.getPictures().get(0).getLink();
				ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(imgUrl, "type=normal&wf=2"), holder.carImg);
				ImageLoaderManager.getLoader().displayImage(
						Utils.addUrlParameters(carInfo.getBiz().getAvatar(), "type=u200&wf=2"), holder.userAvatar);
				holder.userAvatar.setTag(position);
				holder.userAvatar.setOnClickListener(avatarClickListener);
				// Uses the model's complete name when the local table has that model id, otherwise
				// the model name from the listing.
				CarModelItem carModelItem = configTable.getCarModeItem(ConfigTable.CAR_MODEL, carInfo.getModel_id());
				String mainTitle = carInfo.getSeries_name() + " " + carInfo.getModel_name() + " ";
				if (carModelItem != null) {
					mainTitle = carInfo.getSeries_name() + " " + carModelItem.getCompleteName() + " ";
				}
				// Subtitle is mileage, then the unregistered label for new cars or the
				// registration month, then the city name.
				String subTitle = carInfo.getMileageText() + "， ";
				if (carInfo.isIs_newcar()) {
					subTitle += "未上牌";
				} else {
					subTitle += DateUtil.format(carInfo.getRegister_time(), "yyyy年M月");
				}
				subTitle += "， " + getConfigObj().getCityName(carInfo.getCity());

				holder.mainTitle.setText(mainTitle);
				holder.subTitle.setText(subTitle);

				holder.qaImg.setVisibility(carInfo.isIs_qa() ? View.VISIBLE : View.GONE);
				// An expired quality type hides the badge; otherwise the icon shows the origin
				// type or the other type.
				if (carInfo.getQa() == CarInfo.QUALITY_TYPE_OUT_TIME) {
					holder.qaTypeImg.setVisibility(View.GONE);
				} else {
					holder.qaTypeImg.setVisibility(View.VISIBLE);
					if (carInfo.getQa() == CarInfo.QUALITY_TYPE_ORIGIN) {
						holder.qaTypeImg.setImageResource(R.drawable.icon_quality_origin);
					} else {
						holder.qaTypeImg.setImageResource(R.drawable.icon_quality_ext);
					}
				}

				holder.price.setText(carInfo.getRetail_priceText());
				holder.priceUnit.setText("万元");
				// 新车显示 有多少优惠

				if (carInfo.isIs_newcar()) {

					// New cars show the discount in yuan unless the price text is the
					// negotiable-price label, and never show the inspection badge or the savings
					// line.
					if (!holder.price.getText().toString().equals("价格面议")) {

						// The cast drops fractional yuan; for example 1500.8 shows as 1500.
						holder.saleNum.setText((int) carInfo.getDown_price() + "元");
						holder.saleNum.getPaint().setFakeBoldText(true);
						holder.carSale.setVisibility(View.VISIBLE);
					} else {
						holder.carSale.setVisibility(View.GONE);
					}
					holder.inspectImg.setVisibility(View.GONE);
					holder.priceDown.setVisibility(View.GONE);
				} else {
					// Used cars show the savings line unless the price is the negotiable label;
					// its icon and colour depend on special supply.
					if (!holder.price.getText().toString().equals("价格面议")) {
						holder.priceDown.setVisibility(View.VISIBLE);
					} else {
						holder.priceDown.setVisibility(View.GONE);
					}
					holder.priceDown.setText("已省 " + carInfo.getDown_priceText() + "万元");
					if (carInfo.isIs_special_supply()) {
						Drawable dr = getResources().getDrawable(R.drawable.icon_new_car_sale);
						// Compound drawables need explicit bounds; the drawable's minimum size is
						// used.
						dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight()); 
						holder.priceDown.setCompoundDrawables(dr, null, null, null);
						holder.priceDown.setTextColor(getResources().getColor(R.color.main_sale));						
					} else {
						Drawable dr = getResources().getDrawable(R.drawable.icon_new_car_sale_white);
						dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight()); 
						holder.priceDown.setCompoundDrawables(dr, null, null, null);
						holder.priceDown.setTextColor(getResources().getColor(R.color.white));
					}
					holder.carSale.setVisibility(View.GONE);
					if (carInfo.hasInspect()) {
						holder.inspectImg.setVisibility(View.VISIBLE);
					} else {
						holder.inspectImg.setVisibility(View.GONE);
					}
				}

				// The tag carries the row position, so the activity's onClick can record it for
				// sharing.
				holder.shareBtn.setTag(position);
				holder.shareBtn.setOnClickListener(CarInfoListActivity.this);
				// Row click opens the details and long click may add the car as a case; both read
				// the position from the holder tag.
				convertView.setOnClickListener(onClickListener);
				convertView.setOnLongClickListener(onLongClickListener);
				break;
			case TYPE_USERINFO:
				if (convertView != null && ((ViewHolder) convertView.getTag()).type == type) {
					avatarListHolder = (ViewHolder) convertView.getTag();
				} else {
					convertView = getLayoutInflater().inflate(R.layout.item_user_info_list, null);
					avatarListHolder = new ViewHolder();
					avatarListHolder.hint = (TextView) convertView.findViewById(R.id.item_user_info_list_hint);
					avatarListHolder.hintPhone400 = (TextView) convertView.findViewById(R.id.item_user_info_list_hint_phone);
					avatarListHolder.zhanwei = (TextView) convertView.findViewById(R.id.item_user_info_list_trick);
					avatarListHolder.goLeftBtn = (ImageButton) convertView.findViewById(R.id.item_user_info_list_scroll_left);
					avatarListHolder.goRightBtn = (ImageButton) convertView.findViewById(R.id.item_user_info_list_scroll_right);
					avatarListHolder.customHorizontalScrollView = (CustomHorizontalScrollView) convertView
							.findViewById(R.id.item_user_info_list_scroll_container);
					horizontalScrollView = avatarListHolder.customHorizontalScrollView;
					avatarListHolder.userItem = convertView.findViewById(R.id.item_user_info_list_item);
					avatarListHolder.avatarList = (LinearLayout) convertView.findViewById(R.id.item_user_info_list_container);
					avatarListHolder.avatar = (ImageView) convertView.findViewById(R.id.item_user_info_list_avatar);
					avatarListHolder.nameTxt = (TextView) convertView.findViewById(R.id.item_user_info_list_name);
					avatarListHolder.titleTxt = (TextView) convertView.findViewById(R.id.item_user_info_list_title);
					avatarListHolder.descriptionTxt = (TextView) convertView.findViewById(R.id.item_user_info_list_description);
					convertView.setTag(avatarListHolder);
				}
				avatarListHolder.position = position;
				avatarListHolder.type = type;

				// After rebinding, the previously selected user is shown again; with no selection
				// the detail card stays invisible.
				if (lastClickPosition >= 0) {
					refreshUserListContainer(lastClickPosition);
				} else {
					avatarListHolder.userItem.setVisibility(View.INVISIBLE);
				}
				// The spacer appears only when there are no cars.
				avatarListHolder.zhanwei.setVisibility(getCarInfoCount() > 0 ? View.GONE : View.VISIBLE);
				avatarListHolder.hintPhone400.setText(getConfigObj().getPhone400());
				// Avatars are rebuilt on every bind, and each avatar's tag is its index in
				// userInfoList.
				avatarListHolder.avatarList.removeAllViews();
				avatarListHolder.goLeftBtn.setOnClickListener(userAvatarLeftClickListener);
				avatarListHolder.goRightBtn.setOnClickListener(userAvatarRightClickListener);
				avatarListHolder.userItem.setOnClickListener(userAvatarClickListener);
				for (int i = 0; i < userInfoList.size(); i++) {
					View avatarContainer = getLayoutInflater().inflate(R.layout.item_user_info_list_avatar, null);
					ImageView userAvatar = (ImageView) avatarContainer.findViewById(R.id.avatar);
					avatarListHolder.avatarList.addView(avatarContainer);

					ImageLoaderManager.getLoader().displayImage(
							Utils.addUrlParameters(userInfoList.get(i).getAvatar(),
									"type=u200&wf=2"), userAvatar);
					userAvatar.setTag(i);
					userAvatar.setOnClickListener(userAvatarListClickListener);
				}
				break;
			case TYPE_AD:

				if (convertView != null && ((ViewHolder) convertView.getTag()).type == type) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = getLayoutInflater().inflate(R.layout.item_ad, null);
					holder = new ViewHolder();
					holder.adImg = (ImageView) convertView.findViewById(R.id.item_add_img);
					convertView.setTag(holder);
				}

				holder.type = type;
				ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(adObj.getImg(), "type=normal&wf=2"), holder.adImg);
				
				// The same ad image also goes into adHelper, a separate view in the activity
				// layout.
				ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(adObj.getImg(), "type=normal&wf=2"), adHelper);

				// The ad row reacts through adTouchListener rather than a click listener, because
				// the release position decides between closing and opening.
				convertView.setOnTouchListener(adTouchListener);
				break;

			}
			return convertView;
		}

		/**
		 * Index into userInfoList of the user whose card is shown, or -1 when none; reset when
		 * either list is replaced with nothing.
		 */
		int lastClickPosition = -1;

		/**
		 * Opens the selected user's page; does nothing until an avatar has been picked.
		 */
		View.OnClickListener userAvatarClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lastClickPosition >= 0) {
					UserInfo userInfo = userInfoList.get(lastClickPosition);
					final String userSuffix = "" + userInfo.getId();
					Intent intent = new Intent(CarInfoListActivity.this, UserPageActivity.class);
					intent.putExtra("userSuffix", userSuffix);
					// The user object goes through the application under the same suffix placed in
					// the intent.
					getApp().setIntentParams("user_info", userInfo, userSuffix);
					startActivity(intent);
				}
			}
		};

		View.OnClickListener userAvatarListClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int userListPosition = (Integer) v.getTag();
				refreshUserListContainer(userListPosition);
			}
		};

		/**
		 * Runs on the activity handler, so the card updates after the current bind has returned;
		 * it always targets the last bound user row.
		 */
		private void refreshUserListContainer(final int userListPosition) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					lastClickPosition = userListPosition;
					UserInfo userInfo = userInfoList.get(userListPosition);
					ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(userInfo.getAvatar(), "type=u200&wf=2"),
							avatarListHolder.avatar);
					avatarListHolder.nameTxt.setText(userInfo.getName());
					avatarListHolder.titleTxt.setText(userInfo.getTitle());
					avatarListHolder.descriptionTxt.setText(userInfo.getSummary());
					avatarListHolder.userItem.setVisibility(View.VISIBLE);

				}
			});
		}

		/**
		 * The car row's avatar opens the seller's page. The position tag finds the car through
		 * getItem, which already accounts for the ad offset.
		 */
		View.OnClickListener avatarClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PublicUtils.onEvent(CarInfoListActivity.this, viewPager.getCurrentItem() == TAB_USED_CAR ? "Home_To_Expert"
						: "NewCar_To_Share_Button");
				int position = (Integer) v.getTag();
				CarInfo carInfo = (CarInfo) getItem(position);
				final String userSuffix = "" + carInfo.getBiz().getId();
				Intent intent = new Intent(CarInfoListActivity.this, UserPageActivity.class);
				intent.putExtra("userSuffix", userSuffix);
				getApp().setIntentParams("user_info", carInfo.getBiz(), userSuffix);
				startActivity(intent);
			}
		};

		/**
		 * Only users of type TYPE_NIU_XIAO_ER get the dialog, and only then is the car added; the
		 * long click is consumed either way.
		 */
		View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (getUserInfo().getUser_type() == UserInfo.TYPE_NIU_XIAO_ER) {
					// 可以添加精品案例
					EssenceAddDialog caseDialog = new EssenceAddDialog(CarInfoListActivity.this, R.style.noTitleDialog);
					caseDialog.show();

					ViewHolder holder = (ViewHolder) v.getTag();
					int position = holder.position;
					CarInfo carInfo = (CarInfo) getItem(position);
					getApp().getAddEssence().addCases(carInfo);
				}
				return true;
			}
		};

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PublicUtils.onEvent(CarInfoListActivity.this, viewPager.getCurrentItem() == TAB_USED_CAR ? "Home_To_Detail" : "NewCar_To_Detail");
				ViewHolder holder = (ViewHolder) v.getTag();
				int position = holder.position;
				CarInfo carInfo = (CarInfo) getItem(position);
				Intent intent = new Intent(CarInfoListActivity.this, CarDetailActivity.class);
				String carInfoSuffix = "" + carInfo.getId();
				intent.putExtra("carInfoSuffix", carInfoSuffix);
				getApp().setIntentParams("car_info", carInfo, carInfoSuffix);
				startActivity(intent);
			}
		};

		class ViewHolder {
			int position;
			int type;

			TextView hint;
			TextView hintPhone400;
			TextView zhanwei;

			// type -> TYPE_CARINFO
			ImageButton shareBtn;
			ImageView qaImg;
			ImageView qaTypeImg;
			ImageView bargain;
			ImageView carImg;
			ImageView userAvatar;
			TextView mainTitle;
			TextView subTitle;
			TextView price;
			TextView priceUnit;
			View inspectImg;
			LinearLayout carSale;
			TextView saleNum;
			TextView priceDown;

			// type -> TYPE_AD
			ImageView adImg;

			// type -> TYPE_USERINFO
			ImageButton goLeftBtn;
			ImageButton goRightBtn;
			TextView nameTxt;

			View userItem;
			TextView titleTxt;
			TextView descriptionTxt;
			ImageView avatar;

			LinearLayout avatarList;
			CustomHorizontalScrollView customHorizontalScrollView;

		}

		/**
		 * Consumes every touch on the ad row. On release it either closes the ad, for a tap in the
		 * right-edge strip, or opens the ad page.
		 */
		View.OnTouchListener adTouchListener = new View.OnTouchListener() {
			float factor = 0.2f;
			boolean downInRect = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int width = v.getWidth();
				float f = width * factor;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					if (v.getWidth() - event.getX() < v.getWidth() / ADS_ClOSE_AREA) {
						Log.d("touch", "image-x:"+v.getWidth());
						Log.d("touch", "touch-x:"+event.getX());
						Log.d("touch", "area:"+(v.getWidth() - event.getX()));
						// Closing a special ad that was never opened leaves a reminder: the
						// my-page red dot and the ad's page URL are stored.
						if(!isBrowseAd && adObj.isIs_special()){
							getApp().getRemindRed().setMyPageWait(true);
							getApp().getRemindRed().setMyPageWaitWapUrl(adObj.getWap());
							bottomNavigator.setMyRed(true);
						}
						// The flag zeroes getAdCount, and notifyDataSetChanged rebuilds the rows
						// without the ad, shifting every car up by one.
						isCloseAd = true;
						notifyDataSetChanged();
					} else {
						isBrowseAd = true;
						// 如果需要登录
						PublicUtils.onEvent(CarInfoListActivity.this, "Home_Click_AD_Picture");
						// Ads that need login show the login dialog first and open the page only
						// after it succeeds.
						if (adObj.is_login()) {
							showLoginDialog(new BaseActivity.LoginSuccess() {
								@Override
								public void onLoginSuccess() {
									goWap();
								}
							});
						} else {
							goWap();
						}
					}
					break;
				}

				return true;
			}

			private void goWap() {
				Intent intent = new Intent(CarInfoListActivity.this, WebViewShareActivity.class);
				intent.putExtra("url", adObj.getWap());
				startActivity(intent);
			}
		};

		/**
		 * Each arrow tap scrolls the avatar strip by 200 pixels.
		 */
		View.OnClickListener userAvatarLeftClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarListHolder.customHorizontalScrollView.smoothScrollBy(-200, 0);
			}
		};

		View.OnClickListener userAvatarRightClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				avatarListHolder.customHorizontalScrollView.smoothScrollBy(200, 0);
			}
		};

	}

	/**
	 * Resolves the recorded row against the current tab's adapter, so the position must come from
	 * the tab on screen.
	 */
	@Override
	protected ShareBuilder.ShareMessage getShareMessage(SHARE_MEDIA type, int customType) {
		CarListAdapter carListAdapter = adapter.getCurrentHolderAdapter();
		CarInfo carInfo = (CarInfo) carListAdapter.getItem(shareItemPosition);
		return carInfo.getShare().toShareMessage(type);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open filter menu. Otherwise a dialog asks before finishing; the
		// confirm action is on the negative button and cancel on the positive.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// ==根据选项还原到指定的状态==//
			if (sortContainer.isChoosing()) {
				sortContainer.closeChoosing();
				return true;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.shareDialog));
			builder.setMessage("确认退出吗？");
			builder.setTitle("退出");
			builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});

			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 应用首页的版本检测
	 */
	public void getNewPackage() {
		// An empty stored time forces a check. Otherwise the interval is one day on Wi-Fi and
		// three days on other networks, with no check when offline. For example, a check two days
		// ago runs again on Wi-Fi but not on mobile data.
		String lastTime = getPu().getString("checkversion", "");
		boolean checkVersion = false;
		if (lastTime.equals("")) {
			checkVersion = true;
		} else {
			Date lastDate = PublicUtils.strToDateLong(lastTime);
			int daysSinceCheck = PublicUtils.getHowDate(lastDate);

			NetworkInfo info = DeviceInfo.getCurrentNetStatus(this);
			if (info != null) {

				if (DeviceInfo.getCurrentNetStatus(this).getType() == ConnectivityManager.TYPE_WIFI) {
					if (daysSinceCheck >= 1) {
						checkVersion = true;
					}
				} else {
					if (daysSinceCheck >= 3) {
						checkVersion = true;
					}
				}
			}
		}

		if (checkVersion) {
			CheckVersionTask cvTask = new CheckVersionTask();
			cvTask.execute("https://app.api.carsource.example/sh/update");
		}
	}

	class CheckVersionTask extends AsyncTask<String, Void, String> {

		public CheckVersionTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// Non-2xx responses and I/O errors leave the result as an empty string.
			String path = params[0];
			HttpURLConnection conn = null;
			InputStreamReader is = null;
			String resultData = "";
			try {
				URL url = new URL(path);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000); // milliseconds
				conn.setConnectTimeout(15000); // milliseconds
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// Sends the installed version name in a Ver header.
				conn.setRequestProperty("Ver", "android_" + DeviceInfo.getAppVersionName(CarInfoListActivity.this));
				// Starts the query
				conn.connect();
				int response = conn.getResponseCode();
				if (response >= 200 && response < 300) {
					is = new InputStreamReader(conn.getInputStream());

					BufferedReader buffer = new BufferedReader(is);
					String inputLine = null;
					while ((inputLine = buffer.readLine()) != null) {
						resultData += inputLine + "\n";
					}
				}
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (Exception ex) {
				}
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {

			// An empty result fails JSON parsing and is ignored. The check time is saved only
			// after a valid response, so the next launch tries again.
			if (result != null) {
				try {
					JSONObject versionJson = new JSONObject(result);
					int verCode = versionJson.getInt("versionCode");
					final String dlUrl = versionJson.getString("url");
					String feature = versionJson.getString("feature");
					getPu().putString("checkversion", DateUtil.format(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm:ss"));
					int curVerCode = DeviceInfo.getVersionCode(CarInfoListActivity.this);
					// Prompts only when the server's versionCode is above the installed one;
					// accepting downloads the package into the store path.
					if (curVerCode < verCode) {
						// 弹出信息提示用户升级

						AlertDialog.Builder checkVerBuilder = new AlertDialog.Builder(CarInfoListActivity.this);
						checkVerBuilder.setTitle("更新提示");
						checkVerBuilder.setMessage(feature);
						checkVerBuilder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								String path = DeviceInfo.getStorePath(NiuerApplication.getInstance().getApplicationContext());
								downloadFile = new DownloadFile(CarInfoListActivity.this);
								downloadFile.StartDownload(dlUrl, path, "niuer.apk");
							}
						});
						checkVerBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						checkVerBuilder.show();
					}
				} catch (JSONException ex) {

				}
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Adds the help overlay to the root layout unless the user opted out. The overlay takes every
	 * touch until confirm removes it.
	 */
	private void showHelp() {
		if (!getPu().shouldShowMainHelpAgain()) {
			return;
		}
		helpShowing = true;
		final RelativeLayout thisLayout = (RelativeLayout) findViewById(R.id.activity_carinfo_list_root);
		final View helpView = getLayoutInflater().inflate(R.layout.item_help_car_info_list, thisLayout, false);
		final ImageView confirm = (ImageView) helpView.findViewById(R.id.help_car_info_list_confirm);
		final ImageView notShowAgain = (ImageView) helpView.findViewById(R.id.help_car_info_list_not_show_again);

		thisLayout.addView(helpView);
		helpView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showHelpAgainChecked) {
					getPu().setNotShowMainHelpAgain();
				}
				thisLayout.removeView(helpView);
				helpShowing = false;
			}
		});
		notShowAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView iv = (ImageView) v;
				// Tapping toggles the opt-out and swaps the checkbox image; it is saved only when
				// confirm is pressed.
				showHelpAgainChecked = !showHelpAgainChecked;
				iv.setImageResource(showHelpAgainChecked ? R.drawable.help_not_show_checked : R.drawable.help_not_show);
			}
		});
	}

}
