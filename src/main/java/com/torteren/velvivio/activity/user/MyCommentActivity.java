/*
 * Shows comment lists in a ViewPager: business users get two pages (TYPE_OTHER, then TYPE_MY)
 * behind a two-tab header, and other users get only the TYPE_MY page under a single text header.
 * Each page is a ViewHolder that builds its list container, row adapter and Pager on first use.
 * Refresh and load-more requests go out through UserCommentInterface, and its results come back to
 * the single shared HttpListener. That listener picks the page's holder by data type and either
 * replaces or appends rows. Tapping a row opens UserPageActivity for the commenter.
 */
package com.torteren.velvivio.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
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
import com.torteren.velvivio.activity.fragment.StarList;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.utils.DateUtil;
import com.torteren.velvivio.views.CustomListView;
import com.torteren.velvivio.web.entity.Pager;
import com.torteren.velvivio.web.entity.UserCommentObj;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.UserCommentInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示与用户相关的评价
 */
public class MyCommentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Data types of the pages. For business users they also equal page positions, because holders
	 * are added as OTHER (0) then MY (1).
	 */
	public static final int TYPE_OTHER = 0;
	public static final int TYPE_MY = 1;

	ImageButton back;
	ViewPager viewPager;
	UserCommentInterface userCommentInterface;
	ExPagerAdapter adapter;
	TextView tabTxt;
	LinearLayout tabContainer;
	TextView tab0, tab1;
	/**
	 * Tab header backgrounds, indexed by page position; there are at most two pages.
	 */
	int[] bg = { R.drawable.tab_001, R.drawable.tab_002 };
	/**
	 * Decides how many pages exist and how ExPagerAdapter.getHolder maps a data type to a page.
	 */
	boolean isBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);
		// initView must run first, since initData and initEvent use the views it looks up.
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.back);
		viewPager = (ViewPager) findViewById(R.id.activity_my_comment_viewpager);
		tabContainer = (LinearLayout) findViewById(R.id.activity_my_comment_tab_container);
		tabTxt = (TextView) findViewById(R.id.activity_my_comment_tab_txt);
		tab0 = (TextView) findViewById(R.id.activity_my_comment_tab0);
		tab1 = (TextView) findViewById(R.id.activity_my_comment_tab1);
	}

	private void initData() {
		// 确定用户的类型
		isBiz = getUserInfo().getUser_type() == UserInfo.TYPE_BIZ ? true : false;
		// Business users see the two-tab header; others see only the text header.
		if (isBiz) {
			tabTxt.setVisibility(View.GONE);
			tabContainer.setVisibility(View.VISIBLE);
		} else {
			tabTxt.setVisibility(View.VISIBLE);
			tabContainer.setVisibility(View.GONE);
		}

		// Created before the pager adapter is set, because every page request from requestApi goes
		// through this interface.
		userCommentInterface = new UserCommentInterface(listener,
				MyCommentActivity.this);
		adapter = new ExPagerAdapter();
		List<ViewHolder> holders = new ArrayList<MyCommentActivity.ViewHolder>();
		// The order of adds fixes page positions: business users get OTHER at 0 and MY at 1;
		// others get only MY at 0.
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

	/**
	 * Keeps the tab header in step when the user swipes between pages.
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Swiping to page 1 shows bg[1] with tab1 white and tab0 in menu_title.
			tabContainer.setBackgroundResource(bg[arg0]);
			if (arg0 == 0) {
				tab0.setTextColor(getResources().getColor(R.color.white));
				tab1.setTextColor(getResources().getColor(R.color.menu_title));
			} else {
				tab1.setTextColor(getResources().getColor(R.color.white));
				tab0.setTextColor(getResources().getColor(R.color.menu_title));

			}
		}
	}

	private void initEvent() {
		back.setOnClickListener(this);
		tab0.setOnClickListener(this);
		tab1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.activity_my_comment_tab0:
			viewPager.setCurrentItem(0);
			tabContainer.setBackgroundResource(bg[0]);
			break;
		case R.id.activity_my_comment_tab1:
			viewPager.setCurrentItem(1);
			tabContainer.setBackgroundResource(bg[1]);
			break;

		default:
			break;
		}
	}

	/**
	 * One listener serves both pages. User-list results go to the TYPE_MY holder and business-list
	 * results to the TYPE_OTHER holder.
	 */
	HttpListener listener = new HttpListener() {

		// getListFinish gets a callback whose caseRefresh replaces the rows and whose caseLoadMore
		// appends them, so the same response handling works for both kinds of request.
		private void getListSuccess(final List<UserCommentObj> objList,
				final int dataType) {
			final ViewHolder holder = adapter.getHolder(dataType);
			final Pager pager = holder.getPager();
			final CustomListviewContainer listViewContainer = holder
					.getListViewContainer();
			final CommentListAdapter commentListAdapter = holder.getAdapter();
			listViewContainer
					.getListFinish(new CustomListviewContainer.CustomListViewContainerListener() {

						@Override
						public void caseRefresh(CustomListView listView) {
							// The adapter keeps this list itself, so later load-more pages are
							// appended into it.
							commentListAdapter.setObjList(objList);
							commentListAdapter.notifyDataSetChanged();
							// After a successful refresh the pager is reset and then advanced one
							// page, so the next load-more asks for the page after the one just
							// shown.
							pager.reset();
							pager.incCurrentPage();
						}

						@Override
						public void caseLoadMore(CustomListView listView) {
							// An empty load-more page marks the list as having no more data and
							// leaves the pager unchanged.
							if (objList.size() > 0) {
								commentListAdapter.addObjList(objList);
								commentListAdapter.notifyDataSetChanged();
								pager.incCurrentPage();
							} else {
								listViewContainer.setHasMoreData(false);
							}
						}

					});
		}

		// Ends the container's loading state without touching the rows or the pager, so a retry
		// asks for the same page again.
		private void getListFailure(String errorMsg, int statusCode,
				final int dataType) {
			ViewHolder holder = adapter.getHolder(dataType);
			final CustomListviewContainer listViewContainer = holder
					.getListViewContainer();

			listViewContainer.getListFinish();
			showToast(errorMsg);
		}

		@Override
		public void getUserCommentListSuccess(List<UserCommentObj> objList) {
			getListSuccess(objList, TYPE_MY);
		}

		@Override
		public void getUserCommentListFailure(String errorMsg, int statusCode) {
			getListFailure(errorMsg, statusCode, TYPE_MY);
		}

		@Override
		public void getBizCommentListSuccess(List<UserCommentObj> objList) {
			getListSuccess(objList, TYPE_OTHER);
		}

		@Override
		public void getBizCommentListFailure(String errorMsg, int statusCode) {
			getListFailure(errorMsg, statusCode, TYPE_OTHER);
		}
	};

	/**
	 * One per pager page. dataType is fixed when the holder is made; the container, adapter and
	 * pager are created on the first getView and reused after that.
	 */
	class ViewHolder {
		ViewHolder(int dataType) {
			this.dataType = dataType;
		}

		private int dataType;
		CustomListviewContainer listViewContainer;
		private CommentListAdapter adapter;
		private Pager pager;

		public View getView() {
			// Returning the cached container means a page that was destroyed and instantiated
			// again keeps its rows and paging.
			if (listViewContainer != null)
				return listViewContainer;
			listViewContainer = new CustomListviewContainer(
					MyCommentActivity.this, null);
			adapter = new CommentListAdapter();
			// The row adapter reads this to choose how the username line is written.
			adapter.dataType = dataType;
			pager = new Pager();
			listViewContainer.setAdapter(adapter);
			listViewContainer
					.setLoadingListener(new CustomListviewContainer.CustomListViewContainerListener() {

						@Override
						public void caseRefresh(CustomListView listView) {
							// A refresh starts again from the first page. The success callback
							// then replaces the list instead of appending. requestApi reads the
							// pager, so page 1 is set only for this request; the pager itself is
							// reset only when the refresh succeeds.
							int page = pager.getCurrentPage();
							pager.setCurrentPage(1);
							Log.d("test", "onrefresing:" + dataType);
							requestApi();
							pager.setCurrentPage(page);
						}

						// Load-more asks for the pager's current page; that page advances only
						// after a successful, non-empty response.
						@Override
						public void caseLoadMore(CustomListView listView) {
							Log.d("test", "loading more");
							requestApi();
						}
					});
			// manulyRefreshing is called on the container only when it is first created.
			listViewContainer.manulyRefreshing();
			Log.d("test", "refreshing");
			return listViewContainer;
		}

		/**
		 * TYPE_OTHER asks for the business list, passing the current user's id; TYPE_MY asks for
		 * the user list. Both pass the current page and the page count, and the results return
		 * through the shared listener.
		 */
		private void requestApi() {
			switch (dataType) {
			case TYPE_OTHER:
				userCommentInterface.requestBizList(getUserInfo().getId(),
						pager.getCurrentPage(), pager.getPageCount());
				break;
			case TYPE_MY:
				userCommentInterface.requestUserList(pager.getCurrentPage(),
						pager.getPageCount());
				break;
			}
		}

		public CustomListviewContainer getListViewContainer() {
			return listViewContainer;
		}

		public CommentListAdapter getAdapter() {
			return adapter;
		}

		public Pager getPager() {
			return pager;
		}

	}

	/**
	 * Row adapter for one page. objList stays null until the first data arrives, and getCount
	 * reports 0 while it is null.
	 */
	class CommentListAdapter extends BaseAdapter {
		public int dataType;
		List<UserCommentObj> objList;

		public List<UserCommentObj> getObjList() {
			return objList;
		}

		public void setObjList(List<UserCommentObj> objList) {
			this.objList = objList;
		}

		/**
		 * Creates the list when none exists yet, so a load-more can arrive before any refresh
		 * without failing.
		 */
		public void addObjList(List<UserCommentObj> objList) {
			if (this.objList == null) {
				this.objList = new ArrayList<UserCommentObj>();
			}
			this.objList.addAll(objList);
		}

		@Override
		public int getCount() {
			return objList == null ? 0 : objList.size();
		}

		/**
		 * Returns the position itself, not the comment object.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Overwritten on every getView call. The click listener reads each row's holder from its
		 * view tag instead of this field.
		 */
		ViewHolder holder;

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			if (v == null) {
				v = getLayoutInflater()
						.inflate(R.layout.item_my_comment, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) v
						.findViewById(R.id.item_my_comment_avatar);
				holder.usernameTxt = (TextView) v
						.findViewById(R.id.item_my_comment_username);
				holder.dateTxt = (TextView) v
						.findViewById(R.id.item_my_comment_date);
				holder.contentTxt = (TextView) v
						.findViewById(R.id.item_my_comment_content);
				holder.starList = (StarList) v
						.findViewById(R.id.item_my_comment_star);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Stored on the row's holder so the shared click listener can find this row's comment
			// when the row is tapped.
			holder.position = pos;
			UserCommentObj obj = objList.get(pos);
			String username = "";
			// TYPE_OTHER rows read "name@我" and TYPE_MY rows read "我@name".
			if (dataType == TYPE_OTHER)
				username = obj.getUser().getName() + "@我";
			else
				username = "我@" + obj.getUser().getName();
			holder.usernameTxt.setText(username);
			// Appends the fixed query parameters to the avatar URL before the image loader fetches
			// it.
			String avatarUrl = Utils.addUrlParameters(obj.getUser().getAvatar(),
					"type=u200&wf=2");
			ImageLoaderManager.getLoader().displayImage(avatarUrl,
					holder.avatar);
			holder.dateTxt.setText(DateUtil.format(obj.getCreate_time(),
					"yyyy-MM-dd"));
			holder.contentTxt.setText(obj.getContent());
			holder.starList.refreshButtonState(obj.getStar());
			// 查看用户主页
			v.setOnClickListener(onClickListener);
			return v;
		}

		/**
		 * One listener serves every row. It passes the user through the application under the key
		 * "user_info" with the user's id as a suffix, and the intent carries that suffix. For
		 * example, id 42 gives the suffix "42".
		 */
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				UserCommentObj obj = objList.get(holder.position);
				UserInfo user = obj.getUser();
				String userSuffix = user.getId() + "";
				getApp().setIntentParams("user_info", user, userSuffix);
				Intent intent = new Intent(MyCommentActivity.this,
						UserPageActivity.class);
				intent.putExtra("userSuffix", userSuffix);
				startActivity(intent);
			}
		};

		class ViewHolder {
			int position;
			ImageView avatar;
			TextView usernameTxt, dateTxt, contentTxt;
			StarList starList;
		}
	}

	/**
	 * Holds the pages' ViewHolders, and each page's view is its holder's list container.
	 */
	public class ExPagerAdapter extends PagerAdapter {

		private List<ViewHolder> holders;

		public List<ViewHolder> getHolders() {
			return holders;
		}

		public ViewHolder getHolder(int position) {
			// Maps a data type to its holder. For business users the type equals the position. For
			// other users only the MY page exists, so TYPE_MY (1) maps to holders.get(0).
			return isBiz ? holders.get(position) : holders.get(0);
		}

		public void setHolders(List<ViewHolder> holders) {
			this.holders = holders;
		}

		@Override
		public int getCount() {
			return holders == null ? 0 : holders.size();
		}

		/**
		 * Unlike getHolder, this returns null instead of throwing when the position is past the
		 * end of the list or no holders are set.
		 */
		public ViewHolder getItem(int position) {
			return holders == null || holders.size() <= position ? null
					: holders.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so checking for the same
			// reference is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Builds the holder's container or reuses it, and attaches it to the pager.
			View item = holders.get(position).getView();
			container.addView(item);
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
