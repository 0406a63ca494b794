/*
 * Shows consultation lists in a ViewPager with one page per list type. Business users get
 * TYPE_OTHER at index 0 and TYPE_MY at index 1, while others get only TYPE_MY. Each page's
 * ViewHolder builds its own list container, adapter and Pager when the pager adapter first
 * instantiates it, then starts a refresh right away. All requests go through one ConsultInterface
 * and come back to one HttpListener, which routes business results to the TYPE_OTHER holder and
 * user results to the TYPE_MY holder through getHolder. Tab clicks and page swipes both restyle
 * the tabs.
 */
package com.torteren.velvivio.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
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
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.views.CustomListView;
import com.torteren.velvivio.web.entity.ConsultObj;
import com.torteren.velvivio.web.entity.Pager;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.ConsultInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.ArrayList;
import java.util.List;

public class UserConsultActivity extends BaseActivity implements OnClickListener {
	ViewPager viewPager;
	ExPagerAdapter adapter;
	ConsultInterface consultInterface;

	ImageButton back;

	TextView tabTxt;
	LinearLayout tabContainer;
	TextView tab0;
	TextView tab1;

	/**
	 * Set in initData before the adapter is built. It decides both the page count and how
	 * getHolder maps list types to holders.
	 */
	boolean isBiz;

	/**
	 * Indexed by page position. Index 0 styles the first tab and index 1 the second.
	 */
	int[] bg = new int[] { R.drawable.tab_001, R.drawable.tab_002 };

	public static final int TYPE_OTHER = 0;
	public static final int TYPE_MY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_consult);

		initView();
		initData();
		initEvent();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.back);
		viewPager = (ViewPager) findViewById(R.id.activity_user_consult_viewpager);
		tabContainer = (LinearLayout) findViewById(R.id.activity_user_consult_tab_container);
		tabTxt = (TextView) findViewById(R.id.activity_user_consult_tab_txt);
		tab0 = (TextView) findViewById(R.id.activity_user_consult_tab0);
		tab1 = (TextView) findViewById(R.id.activity_user_consult_tab1);
	}

	private void initData() {
		// The user type is read once, so the page layout is fixed for the life of the activity.
		isBiz = (getUserInfo().getUser_type() == UserInfo.TYPE_BIZ);

		if (isBiz) {
			tabTxt.setVisibility(View.GONE);
			tabContainer.setVisibility(View.VISIBLE);
		} else {
			tabTxt.setVisibility(View.VISIBLE);
			tabContainer.setVisibility(View.GONE);
		}

		consultInterface = new ConsultInterface(listener, this);
		adapter = new ExPagerAdapter();
		List<ViewHolder> holders = new ArrayList<ViewHolder>();
		// Holder order is page order. For a business user, each type value equals its page index
		// (TYPE_OTHER 0, TYPE_MY 1). Otherwise TYPE_MY sits at index 0, which getHolder accounts
		// for.
		if (isBiz) {
			tab0.setVisibility(View.VISIBLE);
			holders.add(new ViewHolder(TYPE_OTHER));
		} else {
			tab0.setVisibility(View.GONE);
		}
		holders.add(new ViewHolder(TYPE_MY));
		adapter.setHolders(holders);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private void initEvent() {
		back.setOnClickListener(this);
		tab0.setOnClickListener(this);
		tab1.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.activity_user_consult_tab0:
			// Sets the tab styling directly, the same styling that MyPageChangeListener applies on
			// a swipe.
			viewPager.setCurrentItem(0);
			tab0.setTextColor(getResources().getColor(R.color.usermenu_text));
			tab1.setTextColor(getResources().getColor(R.color.menu_title));
			tabContainer.setBackgroundResource(bg[0]);
			break;
		case R.id.activity_user_consult_tab1:
			viewPager.setCurrentItem(1);
			tab0.setTextColor(getResources().getColor(R.color.menu_title));
			tab1.setTextColor(getResources().getColor(R.color.usermenu_text));
			tabContainer.setBackgroundResource(bg[1]);
			break;
		default:
			break;
		}
	}

	HttpListener listener = new HttpListener() {
		@Override
		public void consultListBizSuccess(List<ConsultObj> consultObjs) {
			getListSuccess(consultObjs, TYPE_OTHER);
		}

		@Override
		public void consultListBizFailure(String errorMsg, int code) {
			getListFailure(errorMsg, code, TYPE_OTHER);
		}

		@Override
		public void consultListUserSuccess(List<ConsultObj> consultObjs) {
			getListSuccess(consultObjs, TYPE_MY);
		}

		@Override
		public void consultListUserFailure(String errorMsg, int code) {
			getListFailure(errorMsg, code, TYPE_MY);
		}

		private void getListSuccess(final List<ConsultObj> consultObjList, int pagerIndex) {
			// For a non-business user, a TYPE_MY result (1) maps to index 0, the only holder. The
			// holder's container, pager and adapter exist here because requests are only sent from
			// listeners set up in getView.
			final ViewHolder holder = adapter.getHolder(pagerIndex);
			final Pager pager = holder.getPager();
			final CustomListviewContainer listviewContainer = holder.getListViewContainer();
			final ConsultListAdapter consultListAdapter = holder.getAdapter();
			listviewContainer.getListFinish(new CustomListViewContainerListener() {
				@Override
				public void caseRefresh(CustomListView customListView) {
					// A refresh replaces this page's list.
					consultListAdapter.setConsultObjList(consultObjList);
					consultListAdapter.notifyDataSetChanged();
					// Reset followed by one increment points the next load-more at the page after
					// the first.
					pager.reset();
					pager.incCurrentPage();
				}

				@Override
				public void caseLoadMore(CustomListView customListView) {
					// An empty page ends paging for this tab and leaves its pager unchanged.
					if (consultObjList.size() > 0) {
						consultListAdapter.addConsultObjList(consultObjList);
						consultListAdapter.notifyDataSetChanged();
						pager.incCurrentPage();
					} else {
						listviewContainer.setHasMoreData(false);
					}
				}
			});
		};

		private void getListFailure(String errorMsg, int code, int pagerIndex) {
			final ViewHolder holder = adapter.getHolder(pagerIndex);
			final CustomListviewContainer listViewContainer = holder.getListViewContainer();
			// The pager is untouched on failure, so the next load retries the same page.
			listViewContainer.getListFinish();
			showToast(errorMsg);
		}
	};

	class ViewHolder {
		CustomListviewContainer listViewContainer;
		private ConsultListAdapter adapter;
		private Pager pager;
		private int dataType;

		/**
		 * dataType picks the endpoint in requestApi and the subtitle format in ConsultListAdapter.
		 */
		public ViewHolder(int dataType) {
			this.dataType = dataType;
		}

		/**
		 * Built lazily once. Later calls return the same container, so its list and pager survive
		 * destroyItem and instantiateItem cycles.
		 */
		public View getView() {
			if (listViewContainer != null) {
				return listViewContainer;
			}
			listViewContainer = new CustomListviewContainer(UserConsultActivity.this, null);
			adapter = new ConsultListAdapter();
			adapter.setDataType(dataType);
			pager = new Pager();
			listViewContainer.setAdapter(adapter);
			listViewContainer.setLoadingListener(new CustomListViewContainerListener() {
				@Override
				public void caseRefresh(CustomListView customListView) {
					// Refresh reloads from the first page. requestApi reads the pager, so page 1
					// is set only for this request; the pager itself is reset only when the
					// refresh succeeds.
					int page = pager.getCurrentPage();
					pager.setCurrentPage(1);
					Log.d("test", "uid:" + getUserInfo().getId());
					requestApi();
					// Restores the previous page. A successful refresh resets the pager anyway.
					pager.setCurrentPage(page);
				}

				@Override
				public void caseLoadMore(CustomListView customListView) {
					requestApi();
				}
			});
			// Each page starts loading as soon as the ViewPager first instantiates it.
			listViewContainer.manulyRefreshing();
			Log.d("test", "refreshing");
			return listViewContainer;
		}

		private void requestApi() {
			// Any other dataType sends no request.
			switch (dataType) {
			case TYPE_OTHER:
				consultInterface.requestBizList(pager.getCurrentPage(), pager.getPageCount());
				break;
			case TYPE_MY:
				consultInterface.requestUserList(pager.getCurrentPage(), pager.getPageCount());
				break;
			default:
				break;
			}
		}

		public CustomListviewContainer getListViewContainer() {
			return listViewContainer;
		}

		public ConsultListAdapter getAdapter() {
			return adapter;
		}

		public void setAdapter(ConsultListAdapter adapter) {
			this.adapter = adapter;
		}

		public Pager getPager() {
			return pager;
		}
	}

	public class ExPagerAdapter extends PagerAdapter {
		private List<ViewHolder> holders;

		public List<ViewHolder> getHolders() {
			return holders;
		}

		public ViewHolder getHolder(int position) {
			// With isBiz, the index is the page position. Otherwise every index maps to the single
			// holder.
			return (isBiz) ? holders.get(position) : holders.get(0);
		}

		public void setHolders(List<ViewHolder> holders) {
			this.holders = holders;
		}

		@Override
		public int getCount() {
			return holders == null ? 0 : holders.size();
		}

		public ViewHolder getItem(int position) {
			// Returns null when the position is past the end of the list.
			return (holders != null && holders.size() > position) ? holders.get(position) : null;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so a reference comparison
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses the holder's cached container on re-instantiation.
			View view = holders.get(position).getView();
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object arg2) {
			// Only detaches the view. The holder keeps it for reuse.
			container.removeView((View) arg2);
		}
	}

	class MyPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				tab0.setTextColor(getResources().getColor(R.color.usermenu_text));
				tab1.setTextColor(getResources().getColor(R.color.menu_title));
			} else {
				tab0.setTextColor(getResources().getColor(R.color.menu_title));
				tab1.setTextColor(getResources().getColor(R.color.usermenu_text));
			}
			// The position indexes the two-entry background array.
			tabContainer.setBackgroundResource(bg[position]);
		}
	}

	class ConsultListAdapter extends BaseAdapter {
		List<ConsultObj> consultObjList;
		ViewHolder holder;
		int dataType;

		public List<ConsultObj> getConsultObjList() {
			return consultObjList;
		}

		/**
		 * Stores the response list by reference, so addConsultObjList appends to that same list.
		 */
		public void setConsultObjList(List<ConsultObj> consultObjList) {
			this.consultObjList = consultObjList;
		}

		public void addConsultObjList(List<ConsultObj> consultObjList) {
			if (this.consultObjList == null) {
				this.consultObjList = new ArrayList<ConsultObj>();
			}
			this.consultObjList.addAll(consultObjList);
		}

		public void setDataType(int dataType) {
			this.dataType = dataType;
		}

		@Override
		public int getCount() {
			return consultObjList == null ? 0 : consultObjList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_consult_list, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.item_consult_list_avatar);
				holder.titleTxt = (TextView) convertView.findViewById(R.id.item_consult_list_title);
				holder.subtitleTxt = (TextView) convertView.findViewById(R.id.item_consult_list_subtitle);
				holder.createTimeTxt = (TextView) convertView.findViewById(R.id.item_consult_list_create_time);
				holder.descriptionTxt = (TextView) convertView.findViewById(R.id.item_consult_list_description);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.position = position;
			ConsultObj consultObj = consultObjList.get(position);
			UserInfo userInfo = consultObj.getUser();
			// The avatar URL gets extra query parameters before loading.
			ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(userInfo.getAvatar(), "type=u200&wf=2"), holder.avatar);
			holder.titleTxt.setText(consultObj.getBrand_name() + " " + consultObj.getSeries_name() + " " + consultObj.getModel_name() + " "
					+ consultObj.getModel_shift());
			String s = "";
			// For TYPE_OTHER the other user's name comes before the marker, and for TYPE_MY it
			// comes after it.
			if (dataType == TYPE_OTHER) {
				s = userInfo.getName() + "@我 ";
			} else {
				s = "我@" + userInfo.getName();
			}
			holder.subtitleTxt.setText(s);
			holder.createTimeTxt.setText(DateUtil.format(consultObj.getCreate_time(), "yyyy-MM-dd"));
			holder.descriptionTxt.setText(consultObj.getContent());

			// The avatar's tag holds the boxed position, while the row's tag holds the ViewHolder.
			holder.avatar.setTag(Integer.valueOf(position));
			holder.avatar.setOnClickListener(avatarClickListener);

			convertView.setOnClickListener(itemClickListener);
			return convertView;
		}

		/**
		 * 点击头像，打开用户信息
		 */
		OnClickListener avatarClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unboxes the Integer set in getView.
				int position = (Integer) view.getTag();
				ConsultObj consultObj = consultObjList.get(position);
				UserInfo userInfo = consultObj.getUser();
				String userSuffix = userInfo.getId() + "";
				getApp().setIntentParams("user_info", userInfo, userSuffix);
				Intent intent = new Intent(UserConsultActivity.this, UserPageActivity.class);
				intent.putExtra("userSuffix", userSuffix);
				startActivity(intent);
			}
		};

		/**
		 * 跳转到咨询详细页面
		 */
		OnClickListener itemClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the tapped row's position from its tag and stores the holder in the
				// adapter's shared field.
				holder = (ViewHolder) view.getTag();
				int position = holder.position;
				ConsultObj consultObj = consultObjList.get(position);
				consultObj.getUser();
				String consultSuffix = consultObj.getId() + "";
				// The consultation is stored in app-level params under its id, and the same id
				// goes to the detail activity as the "consultSuffix" extra.
				getApp().setIntentParams("consult_info", consultObj, consultSuffix);
				Intent intent = new Intent(UserConsultActivity.this, UserConsultDetailActivity.class);
				// Passes on which list the item came from.
				intent.putExtra("dataType", dataType);
				intent.putExtra("consultSuffix", consultSuffix);
				startActivity(intent);
			}
		};

		class ViewHolder {
			ImageView avatar;
			TextView titleTxt;
			TextView subtitleTxt;
			TextView createTimeTxt;
			TextView descriptionTxt;
			int position; // 标记位
		}
	}
}
