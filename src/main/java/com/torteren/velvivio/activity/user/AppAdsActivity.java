/*
 * Shows a paged list of app ads. onCreate requests page 1 behind a loading dialog, and scrolling
 * to the bottom requests the next page behind a footer spinner. One shared HttpListener handles
 * both replies and uses mListType to choose whether to dismiss the dialog or hide the footer, and
 * whether to replace or append the adapter's rows. mIsRefresh blocks a second request while one is
 * in flight, and mHasMoreData stops paging once a page comes back empty.
 */
package com.torteren.velvivio.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.adapter.AppAdsAdapter;
import com.torteren.velvivio.web.entity.AppAds;
import com.torteren.velvivio.web.interfaces.GetAdsAppInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.List;

public class AppAdsActivity extends BaseActivity {
	TextView mNavigationTitel;
	ImageButton mNextBtn;
	ImageButton mBackButton;

	private ListView mListView;
	private LinearLayout listViewFooter;
	private RelativeLayout listViewFooterContainer;
	private AppAdsAdapter adapter;
	/**
	 * Next page number to request. It starts at 1 and is incremented only by a successful
	 * non-empty reply, so a failed request is retried with the same number.
	 */
	private int mPage = 1;

	private boolean mIsRefresh = false;
	/**
	 * Starts false, so scrolling cannot trigger a load-more until the first page has returned
	 * rows.
	 */
	private boolean mHasMoreData = false;

	private static final int LOAD_FIRST_PAGE = 1;
	private static final int LOAD_NEXT_PAGE = 2;
	/**
	 * Records which request is pending so the shared listener knows which UI to restore; it is 0
	 * until onCreate sets it.
	 */
	private int mListType = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_ads);
		
		// 初始化View
		initView();
		initEvent();

		// 联网获取数据
		showNetLoadingDialog(getText(R.string.net_get).toString());
		GetAdsAppInterface getInterface = new GetAdsAppInterface(listener, this);
		mListType = LOAD_FIRST_PAGE;
		mIsRefresh = true;
		getInterface.request(mPage);
		

		
	}

	private void initView() {
		mNavigationTitel = (TextView)findViewById(R.id.layout_navigation_bar_text);
		mNavigationTitel.setText(getText(R.string.app_ads));
		
		mNextBtn = (ImageButton)findViewById(R.id.layout_navigation_bar_next);
		mNextBtn.setVisibility(View.GONE);
		
		mBackButton = (ImageButton)findViewById(R.id.layout_navigation_bar_back);
		
		mListView = (ListView)findViewById(R.id.activity_app_ads_list);

		// 初始化适配器
		adapter = new AppAdsAdapter(this);
		mListView.setAdapter(adapter);
		// 初始化ListView的footer
		listViewFooter = (LinearLayout) getLayoutInflater().inflate(R.layout.widget_custom_listview_footer, null);
		listViewFooterContainer = (RelativeLayout) listViewFooter.findViewById(R.id.listview_footer_container);
		mListView.addFooterView(listViewFooter);
	}

	private void initEvent() {
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer, so the bottom is reached as soon as the
				// footer row is on screen. On an empty list, first=0, visible=1 and total=1
				// already match, which is why mIsRefresh and mHasMoreData must also allow the
				// load.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// 滑到底部，加载下一页数据
				if (lastInScreen == totalItemCount && mIsRefresh == false && mHasMoreData) {
					listViewFooterContainer.setVisibility(View.VISIBLE);
					mListType = LOAD_NEXT_PAGE;
					mIsRefresh = true;
					GetAdsAppInterface getInterface = new GetAdsAppInterface(listener, AppAdsActivity.this);
					getInterface.request(mPage);
				}
			}
		});
	}
	

	HttpListener listener = new HttpListener() {
		@Override
		public void getAdsAppSuccess(List<AppAds> appAds) {
			// Cleared on every reply so that a later scroll can send the next request.
			mIsRefresh = false;
			// A null or empty page ends paging: nothing is added and mPage keeps its value.
			if (appAds == null || appAds.size() == 0) {
				mHasMoreData = false;
				if (mListType == LOAD_FIRST_PAGE) {
					dismissNetLoadingDialog();
				} else if (mListType == LOAD_NEXT_PAGE) {
					listViewFooterContainer.setVisibility(View.GONE);
				}
				return;
			} else {
				mHasMoreData = true;
				mPage++;
				// The first page replaces whatever the adapter held, while later pages are
				// appended below it.
				switch (mListType) {
				case LOAD_FIRST_PAGE:
					dismissNetLoadingDialog();
					adapter.setAppAds(appAds);
					adapter.notifyDataSetChanged();
					break;
				case LOAD_NEXT_PAGE:
					listViewFooterContainer.setVisibility(View.GONE);
					adapter.addAppAds(appAds);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		};

		@Override
		public void getAdsAppFailure(String content, int code) {
			// mHasMoreData keeps its value, so after a failed next-page load, reaching the bottom
			// again retries the same page.
			mIsRefresh = false;
			switch (mListType) {
			case LOAD_FIRST_PAGE:
				dismissNetLoadingDialog();
				showToast(content);
				break;
			case LOAD_NEXT_PAGE:
				listViewFooterContainer.setVisibility(View.GONE);
				showToast(content);
				break;
			}
		};
	};
}
