/*
 * Lists one user's cars, taken from the "niuren_id" and "niuren_name" extras, optionally filtered
 * by a keyword, with paging as the list scrolls. searchWordNet starts a fresh query at page 1 in
 * NET_STATE_NEW, and reaching the last item requests the next page in NET_STATE_LOAD. The listener
 * callbacks replace or append the adapter list according to netState. isNet prevents overlapping
 * requests, and the adapter's hasData flag stops further paging once a page comes back short or a
 * request fails.
 */
package com.torteren.velvivio.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.adapter.SearchResultAdapter;
import com.torteren.velvivio.activity.car.browse.CarDetailActivity;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.ConfigItem;
import com.torteren.velvivio.web.interfaces.GetCarInfoBizInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.List;

public class UserPageSearchCarActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * Tells the success callbacks whether to replace the list (NEW) or append to it (LOAD).
	 */
	private static final int NET_STATE_NEW = 0X00;
	private static final int NET_STATE_LOAD = 0X01;
	private ImageButton mBackButton;
	private TextView mTitle;
	private TextView mPinText;
	private Button mBtnSearch;
	private ImageButton mClearBtn;
	private RecyclerView mRecyclerView;
	private SearchResultAdapter mSearchResultAdapter;
	private EditText mKeyWord;
	private LinearLayoutManager linearLayoutManager;
	private String mSearchString = "";
	/**
	 * True from sending a request until any callback arrives; both searchWordNet and the scroll
	 * listener check it.
	 */
	private boolean isNet = false;
	/**
	 * The page number starts at 1; count is the page size sent with every request.
	 */
	private int page = 1;
	private int count = 20;
	private int netState = NET_STATE_NEW;
	int userId;
	String userName;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_userpage_search_car);

		Intent intent = getIntent();
		// Defaults to -1 when the extra is missing.
		userId = intent.getIntExtra("niuren_id", -1);
		userName = intent.getStringExtra("niuren_name");

		initView();
		initData();
		initEvent();
		// Loads the unfiltered list at once; it must follow initData, which creates the interface
		// and the adapter it uses.
		searchWordNet();
	}

	GetCarInfoBizInterface getCarInfoBizInterface;
	HttpListener listener = new HttpListener() {
		@Override
		public void getBizCarInfoListSuccess(List<CarInfo> listCarInfo, List<ConfigItem> listBrand) {
			dismissNetLoadingDialog();
			mRecyclerView.setVisibility(View.VISIBLE);

			isNet = false;
			// A page with fewer than count / 2 = 10 items, or null, counts as the end. For
			// example, 7 results for a request of 20 set hasData false, and the scroll listener
			// stops asking for more.
			if (listCarInfo == null || listCarInfo.size() < count / 2) {
				mSearchResultAdapter.setHasData(false);
				mSearchResultAdapter.notifyItemChanged(mSearchResultAdapter.getItemCount() - 1);
			}
			switch (netState) {
			case NET_STATE_NEW:
				// A new search replaces the list and scrolls back to the top.
				mSearchResultAdapter.setSearchCarList(listCarInfo);
				mSearchResultAdapter.notifyDataSetChanged();
				mRecyclerView.scrollToPosition(0);
				break;
			case NET_STATE_LOAD:
				// Appends only when the page has items; an empty page leaves the list as it is.
				if (listCarInfo != null && listCarInfo.size() != 0) {
					mSearchResultAdapter.getSearchCarList().addAll(listCarInfo);
					mSearchResultAdapter.notifyDataSetChanged();
				}
				break;
			}
		} // 获取搜索车辆列表成功

		@Override
		public void getBizCarInfoListFailure(String errorMsg, int errorCode) {
			dismissNetLoadingDialog();
			mRecyclerView.setVisibility(View.VISIBLE);
			isNet = false;
			// A failure also ends paging; only resetNetState turns it back on.
			mSearchResultAdapter.setHasData(false);
			mSearchResultAdapter.notifyItemChanged(mSearchResultAdapter.getItemCount() - 1);
			showToast(errorMsg);
		} // 获取搜索车辆列表失败

		@Override
		public void getSearchCarSuccess(int total, List<CarInfo> listCard) {
			dismissNetLoadingDialog();
			mRecyclerView.setVisibility(View.VISIBLE);
			isNet = false;
			if (listCard == null || listCard.size() < count / 2) {
				mSearchResultAdapter.setHasData(false);
				mSearchResultAdapter.notifyItemChanged(mSearchResultAdapter.getItemCount() - 1);
			}
			switch (netState) {
			case NET_STATE_NEW:
				mSearchResultAdapter.setSearchCarList(listCard);
				mSearchResultAdapter.notifyDataSetChanged();
				mRecyclerView.scrollToPosition(0);
				break;
			case NET_STATE_LOAD:
				if (listCard != null && listCard.size() != 0) {
					mSearchResultAdapter.getSearchCarList().addAll(listCard);
					mSearchResultAdapter.notifyDataSetChanged();
				}
				break;
			}
		} // 获取搜索车辆列表成功

		@Override
		public void getSearchCarFailure(String errorMsg, int errorCode) {
			dismissNetLoadingDialog();
			mRecyclerView.setVisibility(View.VISIBLE);
			isNet = false;
			mSearchResultAdapter.setHasData(false);
			mSearchResultAdapter.notifyItemChanged(mSearchResultAdapter.getItemCount() - 1);
			showToast(errorMsg);
		} // 获取搜索车辆列表失败
	};

	private void initView() {
		mBackButton = (ImageButton) findViewById(R.id.activity_back);
		mTitle = (TextView) findViewById(R.id.activity_title);
		mPinText = (TextView) findViewById(R.id.pintxt_search);
		mClearBtn = (ImageButton) findViewById(R.id.activity_userpage_search_car_search_cancel);
		mBtnSearch = (Button) findViewById(R.id.activity_userpage_search_car_search);
		// The button is hidden, so searches come from the keyboard's search action, the clear
		// button and the initial load.
		mBtnSearch.setVisibility(View.GONE);
		mKeyWord = (EditText) findViewById(R.id.activity_userpage_search_car_keyword);
		mRecyclerView = (RecyclerView) findViewById(R.id.activity_userpage_search_car_list);
	}

	private void initData() {
		getCarInfoBizInterface = new GetCarInfoBizInterface(listener, this);

		mTitle.setText(userName + "的车源");
		linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mSearchResultAdapter = new SearchResultAdapter(this);
		mRecyclerView.setAdapter(mSearchResultAdapter);
		// Kept invisible until the first callback, so the empty list is not shown before results
		// arrive.
		mRecyclerView.setVisibility(View.INVISIBLE);
	}

	private void initEvent() {
		mBackButton.setOnClickListener(this);
		mClearBtn.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mKeyWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchWordNet();
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		mSearchResultAdapter.setRecyclerViewClickItemListener(
				new SearchResultAdapter.RecyclerViewClickItemListener() {
					@Override public void onRecyclerViewClickItemListener(int position) {
						// The position indexes straight into the adapter's car list.
						CarInfo carInfo = mSearchResultAdapter.getSearchCarList().get(position);
						//跳转：车源详情页

						Intent intent = new Intent(UserPageSearchCarActivity.this, CarDetailActivity.class);
						String carInfoSuffix = carInfo.getId() + "";
						intent.putExtra("carInfoSuffix", carInfoSuffix);
						// The CarInfo object is handed over through app-level params keyed by its
						// id string, and the same id string is also sent as an intent extra.
						getApp().setIntentParams("car_info", carInfo, carInfoSuffix);
						startActivity(intent);
					}
				});

		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Paging fires only when more data may exist, the last item is visible and no
				// request is pending. page is incremented before the request, so page 2 is the
				// first one loaded by scrolling.
				if (mSearchResultAdapter.isHasData()) {
					if (linearLayoutManager.findLastVisibleItemPosition()
							== mSearchResultAdapter.getItemCount() - 1 && !isNet) {
						page++;
						netState = NET_STATE_LOAD;
						isNet = true;
						getCarInfoBizInterface.request(userId, mSearchString, page, count);
					}
				}
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	@Override public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_back:
			finish();
			break;
		case R.id.activity_userpage_search_car_search:
			searchWordNet();
			break;
		case R.id.activity_userpage_search_car_search_cancel:
			mKeyWord.setText("");
			// Searches again only if the previous search used a keyword, which restores the
			// unfiltered list; clearing an already empty search sends nothing.
			if (!mSearchString.isEmpty()) {
				searchWordNet();
			}
			break;
		}
	}

	/**
	 * 搜索车辆信息
	 */
	private void searchWordNet() {
		// While a request is pending the search is skipped, but the keyboard is still hidden.
		if (!isNet) {
			isNet = true;
			// Resets the state before the keyword is read, so a new search always starts at page 1
			// and replaces the list.
			resetNetState();
			showNetLoadingDialog(getString(R.string.net_get));
			mSearchString = mKeyWord.getText().toString();
			getCarInfoBizInterface.request(userId, mSearchString, page, count);
		}
		// 隐藏软键盘
		hideImm();
	}

	/**
	 * 回到默认网路请求  状态
	 */
	public void resetNetState() {
		netState = NET_STATE_NEW;
		page = 1;
		// Turns paging back on after a short page or a failure.
		mSearchResultAdapter.setHasData(true);
	}

}
