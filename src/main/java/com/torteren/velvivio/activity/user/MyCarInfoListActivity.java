/*
 * Shows the signed-in user's own car listings in four swipeable pages: review, sale, sold and out.
 * Each page is a paged list loaded through MyCarInfoListInterface, filtered by its own keyword and
 * brand. The radio tabs, a mirrored indicator group and the ViewPager are kept in step: checking a
 * tab moves the pager, and a page change checks the tab and updates tabIndex, which every search,
 * brand and request step reads. Each page's ViewHolder builds its list lazily and reloads through
 * the shared HttpListener, whose callbacks route results back by car state via
 * ExPagerAdapter.getHolderByState. A brand side menu, built after the first layout, and a
 * state-change broadcast both trigger reloads, and long-pressing a row under review reveals a
 * delete button.
 */
package com.torteren.velvivio.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvivio.customviews.SideMenuView;
import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.adapter.SearchResultLocationAdapter;
import com.torteren.velvivio.activity.addcar.AddCarImageActivity;
import com.torteren.velvivio.activity.car.browse.CarDetailActivity;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.utils.DensityUtil;
import com.torteren.velvivio.utils.PublicUtils;
import com.torteren.velvivio.views.CustomListView;
import com.torteren.velvivio.views.dialog.EssenceAddDialog;
import com.torteren.velvivio.views.viewPager.BasePagerAdapter;
import com.torteren.velvivio.views.viewPager.BaseViewPagerHolder;
import com.torteren.velvivio.web.entity.AddCarInfo;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.ConfigItem;
import com.torteren.velvivio.web.entity.Pager;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.MyCarInfoListInterface;
import com.torteren.velvivio.web.interfaces.SetCarInfoStateInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCarInfoListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Car state codes passed to requests and echoed back to the listener callbacks. They differ
	 * from page order (review 0, sale 1, sold 2, out 3), so getHolderByState and
	 * getIndexForDataType translate between them.
	 */
	public static final int STATE_OUT = 0;
	public static final int STATE_SALE = 1;
	public static final int STATE_REVIEW = 2;
	public static final int STATE_SOLD = 3;
	LinearLayout mRootLayout;
	ImageButton backBtn, addBtn, searchBtn;
	RadioGroup tabContainer, tabFlag;
	RadioButton tabSale, tabReview, tabSold, tabOut;
	RadioButton flagSale, flagReview, flagSold, flagOut;
	ViewPager viewPager;
	private EditText searchView;
	private ImageButton searchCancelView;
	/**
	 * Search keyword per page index; an absent entry means no keyword for that page.
	 */
	private Map<Integer, String> mSearchList = new HashMap<>();

	private SideMenuView mSideMenuView;
	private SearchResultLocationAdapter mBrandAdapter;
	private RecyclerView mBrandListView;
	private TextView mBrandAllTextView;
	private ImageView mBrandImageView;
	
	private RelativeLayout mBrandAllLayout;

	/**
	 * Brand choices per page index, filled from list responses; a page has no entry until a
	 * response carries a non-empty brand list.
	 */
	private Map<Integer, List<ConfigItem>> mBrandList = new HashMap<>();
	/**
	 * Selected brand per page index; an id of 0 means all brands.
	 */
	private Map<Integer, ConfigItem> mSelectBrandList = new HashMap<>();
	/**
	 * Page index of the visible page, 0 to 3, kept in sync with the pager by the tab listener and
	 * PageChangeListener.
	 */
	int tabIndex;
	ExPagerAdapter pageAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Guests are sent to the public car list and this screen closes without inflating its
		// layout, so none of the view fields are set.
		if (!getApp().isLogin()) {
			startActivity(new Intent(this, CarInfoListActivity.class));
			finish();
		} else {
			setContentView(R.layout.activity_my_carinfo_list);
			initView();
			initData();
			initEvent();
			// Checking a tab fires the tab listener, which sets tabIndex and moves the pager. For
			// example, a business user gets tabSale, so tabIndex becomes 1 and page 1 (sale) is
			// shown. The REVIEW extra takes precedence over the user type.
			int userType = getUserInfo().getUser_type();
			if (getIntent().getBooleanExtra("REVIEW", false)) {
				tabReview.setChecked(true);
			} else if (userType == UserInfo.TYPE_BIZ) {
				tabSale.setChecked(true);
			} else if (userType == UserInfo.TYPE_NIU_XIAO_ER) {
				tabReview.setChecked(true);
			} else {
				tabSale.setChecked(true);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent reads see the new extras; without the
		// REVIEW extra the current tab is left as it is.
		this.setIntent(intent);
		if (getIntent().getBooleanExtra("REVIEW", false)) {
			tabReview.setChecked(true);
		}
	}

	private void initView() {
		mRootLayout = (LinearLayout) $(R.id.activity_my_carinfo_list_root);
		backBtn = (ImageButton) $(R.id.back);
		addBtn = (ImageButton) $(R.id.activity_my_carinfo_list_add);
		searchBtn = (ImageButton) $(R.id.activity_my_carinfo_list_search);
		tabContainer = (RadioGroup) findViewById(R.id.activity_my_carinfo_container);
		tabFlag = (RadioGroup) findViewById(R.id.activity_my_carinfo_flag);
		tabReview = (RadioButton) tabContainer.findViewById(R.id.activity_my_carinfo_review);
		tabSale = (RadioButton) tabContainer.findViewById(R.id.activity_my_carinfo_sale);
		tabSold = (RadioButton) tabContainer.findViewById(R.id.activity_my_carinfo_sold);
		tabOut = (RadioButton) tabContainer.findViewById(R.id.activity_my_carinfo_out);
		flagReview = (RadioButton) tabFlag.findViewById(R.id.activity_my_carinfo_flag_review);
		flagSale = (RadioButton) tabFlag.findViewById(R.id.activity_my_carinfo_flag_sale);
		flagSold = (RadioButton) tabFlag.findViewById(R.id.activity_my_carinfo_flag_sold);
		flagOut = (RadioButton) tabFlag.findViewById(R.id.activity_my_carinfo_flag_out);
		viewPager = (ViewPager) findViewById(R.id.activity_my_carinfo_pager);
		searchView = (EditText) findViewById(R.id.activity_my_carinfo_list_word_search);
		searchCancelView = (ImageButton) findViewById(R.id.activity_my_carinfo_search_cancel);
		// The indicator buttons only mirror the tabs and are checked from code, never by touch.
		flagReview.setClickable(false);
		flagSale.setClickable(false);
		flagSold.setClickable(false);
		flagOut.setClickable(false);

		mBrandAdapter = new SearchResultLocationAdapter(this);
		// One shared all-brands item with id 0 seeds every page's selection. It is keyed by the
		// state constants, whose values 0 to 3 also cover every page index, and is later read by
		// page index.
		ConfigItem selectLocation = new ConfigItem();
		selectLocation.setId(0);
		selectLocation.setName(getText(R.string.brand_all).toString());
		// 初始化各列表位置品牌
		mSelectBrandList.put(STATE_OUT, selectLocation);
		mSelectBrandList.put(STATE_SALE, selectLocation);
		mSelectBrandList.put(STATE_REVIEW, selectLocation);
		mSelectBrandList.put(STATE_SOLD, selectLocation);
		mBrandAdapter.setSelectLocation(mSelectBrandList.get(tabIndex));
	}

	private void initData() {
		pageAdapter = new ExPagerAdapter();
		// Holder order fixes page order: page 0 review, 1 sale, 2 sold, 3 out. getHolderByState,
		// getIndexForDataType and both tab switches assume this order.
		final List<ViewHolder> holders = new ArrayList<ViewHolder>();
		holders.add(new ViewHolder(STATE_REVIEW));
		holders.add(new ViewHolder(STATE_SALE));
		holders.add(new ViewHolder(STATE_SOLD));
		holders.add(new ViewHolder(STATE_OUT));
		pageAdapter.setHolders(holders);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private void initEvent() {
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		searchCancelView.setOnClickListener(this);
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action stores the keyword for the current page and reloads it.
				// Returning false leaves the event to the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mSearchList.put(tabIndex, searchView.getText().toString());
					hideImm();
					searchByWord();
				}
				return false;
			}
		});
		tabContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab checks its indicator and sets tabIndex to its page. The pager is moved
				// only when it is not already there, which ends the cycle when PageChangeListener
				// checks the tab in turn.
				switch (checkedId) {
				case R.id.activity_my_carinfo_review:
					tabFlag.check(R.id.activity_my_carinfo_flag_review);
					tabIndex = 0;
					break;
				case R.id.activity_my_carinfo_sale:
					tabFlag.check(R.id.activity_my_carinfo_flag_sale);
					tabIndex = 1;
					break;
				case R.id.activity_my_carinfo_sold:
					tabFlag.check(R.id.activity_my_carinfo_flag_sold);
					tabIndex = 2;
					break;
				case R.id.activity_my_carinfo_out:
					tabFlag.check(R.id.activity_my_carinfo_flag_out);
					tabIndex = 3;
					break;

				default:
					break;
				}
				if (viewPager.getCurrentItem() != tabIndex) {
					viewPager.setCurrentItem(tabIndex, true);
				}
			}
		});

		// The side menu needs the measured root height, so it is built on a layout pass rather
		// than in onCreate.
		searchBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				View root = getLayoutInflater().inflate(R.layout.item_search_result_location, null);
				// Menu height is the root height less the navigator height and one thin line
				// height; for example, a 1200px root with a 96px navigator and a 1px line gives
				// 1103.
				int h = mRootLayout.getMeasuredHeight() - (int) getResources().getDimension(R.dimen.item_navigator_height)
						- (int) getResources().getDimension(R.dimen.line_height_min) - 0;
				mSideMenuView = new SideMenuView(MyCarInfoListActivity.this, searchBtn, root, h, 6, 1);

				LinearLayout closeLayout = (LinearLayout) root.findViewById(R.id.item_search_result_location_bottom);
				closeLayout.setOnClickListener(MyCarInfoListActivity.this);

				mBrandAllLayout = (RelativeLayout) root.findViewById(R.id.item_search_result_location_top);
				mBrandAllLayout.setOnClickListener(MyCarInfoListActivity.this);
				mBrandAllTextView = (TextView) root.findViewById(R.id.item_search_result_location_city_all);
				mBrandAllTextView.setText(getText(R.string.brand_all).toString());
				mBrandImageView = (ImageView) root.findViewById(R.id.item_search_result_location_selected);

				// The all-brands row starts highlighted, matching the initial selection of id 0.
				mBrandAllTextView.setTextColor(getResources().getColor(R.color.red_2));
				mBrandImageView.setVisibility(View.VISIBLE);

				mBrandListView = (RecyclerView) root.findViewById(R.id.item_search_result_location_city_container);
				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyCarInfoListActivity.this);
				linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				mBrandListView.setLayoutManager(linearLayoutManager);
				mBrandListView.setAdapter(mBrandAdapter);

				// Unregisters through the call that exists on the running platform level:
				// removeGlobalOnLayoutListener before API 16, removeOnGlobalLayoutListener from 16
				// on.
				if (Build.VERSION.SDK_INT < 16) {
					mRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});

		mBrandAdapter.setRecyclerViewClickItemListener(new SearchResultLocationAdapter.RecyclerViewClickItemListener() {
			@Override
			public void onRecyclerViewClickItemListener(int position) {
				// Picking the brand that is already selected only closes the menu. A different
				// brand is stored for the current page, and that page reloads with it through
				// requestApi.
				if (mBrandAdapter.getLocationList().get(position).getId() != mBrandAdapter.getSelectLocation().getId()) {
					ConfigItem selectBrand = mBrandAdapter.getLocationList().get(position);// 选择一个品牌
					mSelectBrandList.put(tabIndex, selectBrand);
					mBrandAdapter.notifyDataSetChanged();

					ViewHolder holder = pageAdapter.getHolder(viewPager.getCurrentItem());
					holder.getListViewContainer().manulyRefreshing();
				}
				mSideMenuView.close();
			}
		});
		// Listens for car state change broadcasts, which are handled in onMessageReceive.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("msg_carinfo_state_change");
		startReciveMessage(intentFilter);
	}

	/**
	 * 当二手车发送状态变化时刷新所有列表数据
	 */
	@Override
	protected void onMessageReceive(Intent intent) {
		// Every other page is flagged to reload when it is next shown, by ViewHolder.getView or
		// onPageSelected, and the visible page reloads now. Then the tab for the new state is
		// checked; for example, state 3 (sold) checks tabSold and moves to page 2.
		if ("msg_carinfo_state_change".equals(intent.getAction())) {
			int state = intent.getIntExtra("state", 0);
			intent.getIntExtra("carId", 0);
			List<ViewHolder> holders = pageAdapter.getHolders();
			for (int i = 0; i < holders.size(); i++) {
				if (i != tabIndex) {
					holders.get(i).isNeedRefresh = true;
				}
			}
			holders.get(tabIndex).getListViewContainer().manulyRefreshing();

			switch (state) {
			case STATE_OUT:
				tabOut.setChecked(true);
				break;
			case STATE_SALE:
				tabSale.setChecked(true);
				break;
			case STATE_REVIEW:
				tabReview.setChecked(true);
				break;
			case STATE_SOLD:
				tabSold.setChecked(true);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.activity_my_carinfo_list_add:
			PublicUtils.onEvent(this, "UsedCarsResourse_Click_MySell_Button");
			// With a saved draft the user chooses: continue loads the draft from the database as
			// NEW_DRAFT_CAR, while the other button clears it and starts a NEW_CAR. Without a
			// draft a new car starts straight away. The app-wide AddCarInfo carries the choice
			// into AddCarImageActivity.
			if (getApp().getAddCarInfo().isHasDraft(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.shareDialog))
						.setTitle("确定发布新车源？").setMessage("你有未完成的二手车信息！继续编辑还是发布新车源？");
				builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getApp().getAddCarInfo().setAddCarInfoType(AddCarInfo.NEW_DRAFT_CAR);
						getApp().getAddCarInfo().readDataForDB(MyCarInfoListActivity.this);
						startActivity(new Intent(MyCarInfoListActivity.this, AddCarImageActivity.class));
					}
				});
				builder.setNegativeButton("新增", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getApp().getAddCarInfo().setAddCarInfoType(AddCarInfo.NEW_CAR);
						getApp().getAddCarInfo().clearDraft(MyCarInfoListActivity.this);
						startActivity(new Intent(MyCarInfoListActivity.this, AddCarImageActivity.class));
					}
				});
				builder.setCancelable(true);
				builder.create();
				builder.show();
			} else {
				getApp().getAddCarInfo().setAddCarInfoType(AddCarInfo.NEW_CAR);
				getApp().getAddCarInfo().clearDraft(this);
				startActivity(new Intent(this, AddCarImageActivity.class));
			}
			break;

		case R.id.activity_my_carinfo_list_search: {
			// Toggles the brand menu. Before it is shown, the all row is highlighted only when the
			// page's selected brand id is 0. The adapter also gets this page's selection and brand
			// list, which may be null if no response has brought brands yet.
			if (mSideMenuView.isMenuShowing()) {
				mSideMenuView.close();
			} else {
				if (mSelectBrandList.get(tabIndex).getId() == 0) {
					mBrandAllTextView.setTextColor(getResources().getColor(R.color.red_2));
					mBrandImageView.setVisibility(View.VISIBLE);
				} else {
					mBrandAllTextView.setTextColor(getResources().getColor(R.color.select_name));
					mBrandImageView.setVisibility(View.GONE);
				}
				mBrandAdapter.setSelectLocation(mSelectBrandList.get(tabIndex));
				mBrandAdapter.setLocationList(mBrandList.get(tabIndex));
				mBrandAdapter.notifyDataSetChanged();
				// The second argument to show sums the thin line height, 20dp, two default margins
				// and the tab bar height.
				@SuppressWarnings("deprecation")
				float offX = getResources().getDimension(R.dimen.line_height_min)
						+ DensityUtil.dip2px(this, 20f)
						+ getResources().getDimension(R.dimen.margin_default) * 2
						+ tabContainer.getHeight();
				mSideMenuView.show(0, (int) offX);
			}
		}
			break;

		case R.id.activity_my_carinfo_search_cancel: {
			// Clearing a submitted keyword reloads the page without it. If none was submitted,
			// only the text box is cleared, because the list never used that text.
			if (!TextUtils.isEmpty(mSearchList.get(tabIndex))) {
				searchView.setText("");
				mSearchList.put(tabIndex, "");
				searchByWord();
			} else {
				searchView.setText("");
			}
			break;
		}

		case R.id.item_search_result_location_top:
			// Choosing all when it is already selected (checked by name against the brand_all
			// text) only closes the menu. Otherwise a fresh id 0 item is stored for the page and
			// the page reloads.
			if (!mBrandAdapter.getSelectLocation().getName().equals(getText(R.string.brand_all).toString())) {
				ConfigItem selectLocation = new ConfigItem();
				selectLocation.setId(0);
				selectLocation.setName(getText(R.string.brand_all).toString());
				mSelectBrandList.put(tabIndex, selectLocation);
				mBrandAllTextView.setTextColor(getResources().getColor(R.color.red_2));
				mBrandImageView.setVisibility(View.VISIBLE);
				mBrandAdapter.notifyDataSetChanged();

				ViewHolder holder = pageAdapter.getHolder(tabIndex);
				holder.getListViewContainer().manulyRefreshing();
			}
			mSideMenuView.close();
			break;

		case R.id.item_search_result_location_bottom:
			mSideMenuView.close();
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads the visible page; requestApi then reads the keyword stored for tabIndex.
	 */
	private void searchByWord() {
		ViewHolder holder = pageAdapter.getHolder(viewPager.getCurrentItem());
		holder.getListViewContainer().manulyRefreshing();
	}

	public class ExPagerAdapter extends BasePagerAdapter<ViewHolder> {
		/**
		 * Maps a state code to its page, and an unknown code gives null; for example, STATE_OUT
		 * (0) gives the holder at page 3.
		 */
		public ViewHolder getHolderByState(int state) {
			ViewHolder holder = null;
			switch (state) {
			case STATE_OUT:
				holder = getHolder(3);
				break;
			case STATE_SALE:
				holder = getHolder(1);
				break;
			case STATE_REVIEW:
				holder = getHolder(0);
				break;
			case STATE_SOLD:
				holder = getHolder(2);
				break;

			default:
				break;
			}
			return holder;
		}
	}

	/**
	 * One pager page. It owns its list container, its row adapter and a Pager cursor, and dataType
	 * is the state code sent with every request for this page.
	 */
	class ViewHolder extends BaseViewPagerHolder {
		private CustomListviewContainer listViewContainer;
		private ObjListAdapter listAdapter;
		private Pager pager;
		private int dataType;
		/**
		 * Set when this page missed a state change; cleared only by a successful refresh response.
		 */
		public boolean isNeedRefresh = false;

		public ViewHolder(int dataType) {
			this.dataType = dataType;
		}

		@Override
		public View getView() {
			// The first call builds the container, wires refresh and load-more to requestApi and
			// starts a refresh. Later calls reuse the container and reload only when flagged.
			if (listViewContainer != null) {
				if (isNeedRefresh) {
					listViewContainer.manulyRefreshing();
				}
			} else {
				listViewContainer = new CustomListviewContainer(MyCarInfoListActivity.this, null);
				listAdapter = new ObjListAdapter();
				pager = new Pager();
				listViewContainer.setAdapter(listAdapter);
				listViewContainer.setLoadingListener(new CustomListviewContainer.CustomListViewContainerListener() {
					@Override
					public void caseRefresh(CustomListView listView) {//刷新
						// A refresh resets the cursor before requesting so the first page is
						// fetched. Load more requests at the cursor as the last success left it.
						pager.reset();
						requestApi();
					}
					@Override
					public void caseLoadMore(CustomListView listView) {//加载更多
						requestApi();
					}
				});
				listViewContainer.manulyRefreshing();
			}
			return listViewContainer;
		}

		private void requestApi() {
			// Each call makes a new request object, and results come back through the shared
			// listener keyed by dataType. The keyword and brand are read for tabIndex, the visible
			// page, at the time of the request.
			MyCarInfoListInterface api = new MyCarInfoListInterface(listener, MyCarInfoListActivity.this);
			api.request(getUserInfo().getId(), mSearchList.get(tabIndex), pager.getCurrentPage(),
					pager.getPageCount(), dataType, mSelectBrandList.get(tabIndex).getId());
		}

		public CustomListviewContainer getListViewContainer() {
			return listViewContainer;
		}

		public ObjListAdapter getAdapter() {
			return listAdapter;
		}

		public void setAdapter(ObjListAdapter adapter) {
			this.listAdapter = adapter;
		}

		public Pager getPager() {
			return pager;
		}

	}

	/**
	 * Shared response handler for all pages; it finds the target page by the state code echoed
	 * back in stateRequest.
	 */
	HttpListener listener = new HttpListener() {
		@Override
		public void getBizCarInfoListSuccess(final List<CarInfo> objList, final int stateRequest, List<ConfigItem> brandList) {
			// Brand lists are stored by page index, so the menu shows the brands of the page that
			// loaded them. A null or empty list keeps the previous one.
			if (brandList != null && brandList.size() != 0) {// 填充各列表位置品牌
				mBrandList.put(getIndexForDataType(stateRequest), brandList);
			}

			final ViewHolder holder = pageAdapter.getHolderByState(stateRequest);
			// getListFinish receives both branches and the container picks one. Refresh replaces
			// the rows, advances the cursor and clears the reload flag. Load more appends
			// non-empty results and advances the cursor, or on an empty page marks that no more
			// data exists.
			holder.getListViewContainer().getListFinish(new CustomListviewContainer.CustomListViewContainerListener() {
				@Override
				public void caseRefresh(CustomListView listView) {
					ViewHolder holder = pageAdapter.getHolderByState(stateRequest);
					if (holder != null) {
						ObjListAdapter adapter = holder.getAdapter();
						if (adapter != null) {
							adapter.setObjList(objList);
							adapter.notifyDataSetChanged();
							holder.pager.incCurrentPage();
							holder.isNeedRefresh = false;
						}
					}
				}

				@Override
				public void caseLoadMore(CustomListView listView) {
					if (objList.size() > 0) {
						ViewHolder holder = pageAdapter.getHolderByState(stateRequest);
						if (holder != null) {
							ObjListAdapter adapter = holder.getAdapter();
							if (adapter != null) {
								adapter.addObjList(objList);
								adapter.notifyDataSetChanged();
								holder.pager.incCurrentPage();
							}
						}

					} else {
						ViewHolder holder = pageAdapter.getHolderByState(stateRequest);
						holder.getListViewContainer().setHasMoreData(false);
					}
				}
			});
		}

		@Override
		public void getBizCarInfoListFailure(String errorMsg, int code, int stateRequest) {
			// Ends the loading state, shows the message and stops further load-more on the failing
			// page.
			ViewHolder holder = pageAdapter.getHolderByState(stateRequest);
			if (holder != null) {
				CustomListviewContainer container = holder.getListViewContainer();
				if (container != null) {
					container.getListFinish();
				}
			}
			showToast(errorMsg);
			holder.getListViewContainer().setHasMoreData(false);
		}

		@Override
		public void setCarInfoStateDeleteSuccess() {
			dismissNetLoadingDialog();
			// Only rows under review can show a delete button, so the deleted row is looked up in
			// the review page's adapter by its pending deleteId.
			ViewHolder holder = pageAdapter.getHolderByState(STATE_REVIEW);
			holder.getAdapter().afterDeleteObj();
			showToast("此二手车信息已删除");
		}

		@Override
		public void setCarInfoStateDeleteFailure(String errorMsg, int code) {
			dismissNetLoadingDialog();
			showToast(errorMsg);
		}

	};

	/**
	 * 根据车源状态获取对应页卡的index
	 */
	private int getIndexForDataType(int stateRequest) {
		// Page index for a state code. Review and unknown codes fall to 0, which is the review
		// page; for example, STATE_SOLD (3) gives 2.
		int i = 0;
		switch (stateRequest) {
		case STATE_OUT:
			i = 3;
			break;
		case STATE_SALE:
			i = 1;
			break;
		case STATE_SOLD:
			i = 2;
			break;

		default:
			break;
		}
		return i;
	}

	class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int i) {
			// Only set once the side menu has been built.
			if (mBrandListView != null) {
				mBrandListView.scrollToPosition(0);// 每次页卡切换时都把RecyclerView滚动到顶部
			}
			// 设置词条分类对应的关键词
			searchView.setText(mSearchList.get(i));
			searchView.setSelection(searchView.getText().toString().length());// 将光标移至字符串尾
			// tabIndex must change before the reload below, since requestApi reads the keyword and
			// brand for tabIndex.
			tabIndex = i;
			ViewHolder holder = pageAdapter.getHolder(i);
			if (holder.isNeedRefresh) {
				holder.getListViewContainer().manulyRefreshing();
			}

			// Checks the matching tab; the tab listener then finds the pager already on this page
			// and does not move it.
			switch (i) {
			case 0:
				tabReview.setChecked(true);
				break;
			case 1:
				tabSale.setChecked(true);
				break;
			case 2:
				tabSold.setChecked(true);
				break;
			case 3:
				tabOut.setChecked(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Rows for one page. deleteId is the id of the car whose delete layer is shown, or -1 for
	 * none, so at most one row shows it at a time.
	 */
	class ObjListAdapter extends BaseAdapter {
		List<CarInfo> objList;
		ViewHolder holder;
		private int itemSize = 2;

		public void setObjList(List<CarInfo> objList) {
			this.objList = objList;
		}

		/**
		 * Appends a load-more page, creating the list if no refresh has set one yet.
		 */
		public void addObjList(List<CarInfo> objList) {
			if (this.objList == null) {
				this.objList = new ArrayList<CarInfo>();
			}
			this.objList.addAll(objList);
		}

		/**
		 * Removes the row whose id equals deleteId, if one exists, and clears deleteId either way.
		 */
		public void afterDeleteObj() {
			int index = -1;
			for (int i = 0; i < objList.size(); i++) {
				if (objList.get(i).getId() == deleteId) {
					index = i;
					break;
				}
			}
			deleteId = -1;
			if (index > -1) {
				objList.remove(index);
				notifyDataSetChanged();
			}
		}

		/**
		 * Sets the state on the first car with carId; the list is redrawn even when none matches.
		 */
		public void localRefresh(int state, int carId) {
			for (CarInfo carInfo : objList) {
				if (carInfo.getId() == carId) {
					carInfo.setState(state);

					break;
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return objList == null ? 0 : objList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are inflated once and reused through the tag. The row position is kept on the
			// image tag for the click listeners to read.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_my_carinfo_list, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.item_my_carinfo_list_img);
				holder.title = (TextView) convertView.findViewById(R.id.item_my_carinfo_list_title);
				holder.desc = (TextView) convertView.findViewById(R.id.item_my_carinfo_list_desc);
				holder.price = (TextView) convertView.findViewById(R.id.item_my_carinfo_list_price);
				holder.deleteLayer1 = convertView.findViewById(R.id.item_my_carinfo_list_delete_layer0);
				holder.deleteBtn1 = (ImageView) convertView.findViewById(R.id.item_my_carinfo_list_delete_btn0);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CarInfo carInfo = objList.get(position);
			holder.img.setTag(position);
			convertView.setOnClickListener(clickListener);
			convertView.setOnLongClickListener(onLongClickListener);
			// The title is the series, the year followed by 款, then the model; for example, series
			// X, year 2015 and model Y give "X 2015款 Y ".
			String title = carInfo.getSeries_name() + " " + carInfo.getModel_year() + "款 "
					+ carInfo.getModel_name() + " ";
			holder.title.setText(title);
			String desc;
			// New cars show mileage, the unregistered text and the city. Other cars show the
			// registration month, formatted as yyyy年M月, in place of the unregistered text.
			if (carInfo.isIs_newcar()) {
				desc = carInfo.getMileageText() + "， 未上牌， "
						+ getApp().getConfigObj().getCityName(carInfo.getCity());
			} else {
				desc = carInfo.getMileageText() + "， " + DateUtil.format(carInfo.getRegister_time(), "yyyy年M月") + "， "
						+ getApp().getConfigObj().getCityName(carInfo.getCity());
			}
			holder.desc.setText(desc);
			// Reads the first picture with small-size parameters appended, so each car is taken to
			// have at least one picture.
			ImageLoaderManager.getLoader().displayImage(
					Utils.addUrlParameters(carInfo.getPictures().get(0).getLink(), "type=small&wf=2"),
					holder.img);
			holder.deleteBtn1.setTag(position);
			holder.deleteBtn1.setOnClickListener(deleteListener);
			holder.deleteLayer1.setTag(position);
			// The delete layer shows only on the row whose car id equals deleteId.
			holder.deleteLayer1
					.setVisibility(carInfo.getId() == deleteId ? View.VISIBLE : View.GONE);
			holder.deleteLayer1.setOnLongClickListener(onLongClickListener);
			holder.price.setText(carInfo.getRetail_priceText() + "万");
			return convertView;

		}

		class ViewHolder {
			ImageView img, state1, shadow1, deleteBtn1;
			TextView title, desc, price;
			View deleteLayer1;
		}

		int deleteId = -1;

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a delete layer is open, a tap anywhere on a row only closes it.
				if (deleteId >= 0) {
					deleteId = -1;
					notifyDataSetChanged();
					return;
				}
				ViewHolder holder = (ViewHolder) v.getTag();
				int index = (Integer) holder.img.getTag();
				CarInfo carInfo = objList.get(index);
				String carInfoSuffix = carInfo.getId() + "";
				// The car is handed over through the app's intent params under its id as suffix,
				// and the detail screen receives that suffix.
				getApp().setIntentParams("car_info", carInfo, carInfoSuffix);
				Intent intent = new Intent(MyCarInfoListActivity.this, CarDetailActivity.class);
				intent.putExtra("carInfoSuffix", carInfoSuffix);
				startActivity(intent);
			}
		};

		View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press while a delete layer is open only closes it. Otherwise, a
				// NIU_XIAO_ER user long-pressing a car on sale opens the essence dialog and adds
				// the car, and a car under review toggles its delete layer.
				if (deleteId >= 0) {
					deleteId = -1;
					notifyDataSetChanged();
					return true;
				}
				ViewHolder holder = (ViewHolder) v.getTag();
				int index = (Integer) holder.img.getTag();
				CarInfo carInfo = objList.get(index);
				if (getUserInfo().getUser_type() == UserInfo.TYPE_NIU_XIAO_ER
						&& carInfo.getState() == STATE_SALE) {
					new EssenceAddDialog(MyCarInfoListActivity.this, R.style.noTitleDialog).show();
					getApp().getAddEssence().addCases(carInfo);
				}
				if (carInfo.getState() == STATE_REVIEW) {
					if (deleteId != carInfo.getId()) {
						deleteId = carInfo.getId();
					} else {
						deleteId = -1;
					}
					notifyDataSetChanged();
				}
				return true;
			}
		};

		View.OnClickListener deleteListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position comes from the button tag set in getView. The request asks for the
				// car to be set to deleted, and setCarInfoStateDeleteSuccess later drops the row.
				int index = (Integer) v.getTag();
				CarInfo carInfo = objList.get(index);
				showNetLoadingDialogNoCancel("正在删除");
				if (setCarInfoStateInterface == null) {
					// The interface is created once and reused for later deletes.
					setCarInfoStateInterface = new SetCarInfoStateInterface(listener, MyCarInfoListActivity.this);
				}
				setCarInfoStateInterface.request(carInfo.getId(), CarInfo.STATE_DELETED);
			}
		};
	}

	/**
	 * Created on the first delete by deleteListener.
	 */
	SetCarInfoStateInterface setCarInfoStateInterface;
}
