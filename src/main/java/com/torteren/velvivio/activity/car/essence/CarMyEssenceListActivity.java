/*
 * Shows two expandable groups of essence articles: the user's own articles in group 0 and a paged
 * list of all articles in group 1. A refresh or load-more on the list container calls api.request
 * with a page number taken from pager. The shared HttpListener hands each result back through
 * getListFinish, whose callbacks replace or append the adapter data and advance pager. The add
 * button opens CarAddEssenceActivity only while getApp().getAddEssence().hasCase() holds. A
 * "msg_send_essence_success" broadcast greys the button and starts a new refresh.
 */
package com.torteren.velvivio.activity.car.essence;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.fragment.CustomExpandableListViewContainer;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.views.CustomExpandableListView;
import com.torteren.velvivio.web.entity.EssenceArticle;
import com.torteren.velvivio.web.entity.Pager;
import com.torteren.velvivio.web.interfaces.GetEssenceArticleListInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.ArrayList;
import java.util.List;

public class CarMyEssenceListActivity extends BaseActivity implements
		View.OnClickListener {

	ImageButton backBtn;
	CustomExpandableListViewContainer listviewContainer;
	View addContainer;
	TextView addBtn, addHint;

	/**
	 * Backs both groups; its lists are filled only from the listener callbacks below.
	 */
	ObjListAdapter adapter;

	GetEssenceArticleListInterface api;
	/**
	 * Holds the page that the next load-more asks for, and the page size used by every request. It
	 * changes only after a successful response.
	 */
	Pager pager;
	/**
	 * Every response from api lands here. objList fills group 1; myObjList fills group 0 and is
	 * used only on refresh.
	 */
	HttpListener listener = new HttpListener() {
		@Override
		public void getEssenceArticleListSuccess(List<EssenceArticle> objList,
				List<EssenceArticle> myObjList) {
			listviewContainer
					.getListFinish(new CustomExpandableListViewContainer.CustomExpandableListViewContainerListener() {

						@Override
						public void caseRefresh(CustomExpandableListView listView) {
							// A refresh replaces both lists. The counter is reset only here, on
							// success, so advancing it points the next load-more at the second
							// page.
							adapter.setObjList(objList);
							adapter.setMyObjList(myObjList);
							adapter.notifyDataSetChanged();
							pager.reset();
							pager.incCurrentPage();
							// Opens the "all" group after every refresh; group 0 keeps whatever
							// expanded state the user left it in.
							listView.expandGroup(1);
						}

						@Override
						public void caseLoadMore(CustomExpandableListView listView) {
							// An empty page marks the end of the data. The counter is not advanced
							// and myObjList is ignored on load-more.
							if (objList.size() > 0) {
								adapter.addObjList(objList);
								adapter.notifyDataSetChanged();
								pager.incCurrentPage();
							} else {
								listviewContainer.setHasMoreData(false);
							}
						}
					});
		}

		@Override
		public void getEssenceArticleListFailure(String errorMsg, int code) {
			// Ends the loading state without touching the adapter or pager, so the next load-more
			// asks for the same page again.
			listviewContainer.getListFinish();
			showToast(errorMsg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_my_essence_list);
		initView();
		initData();
		initEvent();
		// Runs after initEvent so the loading listener that issues the request is already
		// registered.
		listviewContainer.manulyRefreshing();
	}

	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.back);
		listviewContainer = (CustomExpandableListViewContainer) findViewById(R.id.item_custom_listview_container);
		addContainer = findViewById(R.id.activity_car_essence_list_add_container);
		addBtn = (TextView) findViewById(R.id.activity_car_essence_list_add_btn);
		addHint = (TextView) findViewById(R.id.activity_car_essence_list_add_hint);
	}

	private void initData() {
		// Results for this api arrive in listener.
		api = new GetEssenceArticleListInterface(listener, this);
		pager = new Pager();
		adapter = new ObjListAdapter();
		listviewContainer.getListView().setGroupIndicator(null);
		listviewContainer.setAdapter(adapter);
		// Without a case the button is relabelled, greyed and paired with a visible hint; onClick
		// then ignores taps on it.
		if (!getApp().getAddEssence().hasCase()) {
			addBtn.setText("+ 编辑二手车推荐");
			int pLeft = addBtn.getPaddingLeft();
			int pTop = addBtn.getPaddingTop();
			int pRight = addBtn.getPaddingRight();
			int pBottom = addBtn.getPaddingBottom();
			// 写在background前面 ,或者用addBtn.getPaddingStart(),addBtn.getPaddingEnd()代替
			addBtn.setBackgroundResource(R.drawable.btn_grey);
			addBtn.setPadding(pLeft, pTop, pRight, pBottom);
			addHint.setVisibility(View.VISIBLE);
		}
	}

	private void initEvent() {
		backBtn.setOnClickListener(this);
		listviewContainer
				.setLoadingListener(new CustomExpandableListViewContainer.CustomExpandableListViewContainerListener() {

					@Override
					public void caseRefresh(CustomExpandableListView listView) {
						// A refresh always asks for page 1. The pager itself is reset only once
						// the response succeeds.
						api.request(1, pager.getPageCount());
					}

					@Override
					public void caseLoadMore(CustomExpandableListView listView) {
						// After a first refresh this asks for page 2, then 3, and so on, with each
						// successful non-empty page.
						api.request(pager.getCurrentPage(), pager.getPageCount());
					}
				});
		addBtn.setOnClickListener(this);
		IntentFilter intentFilter = new IntentFilter();
		// The action string must match the one checked in onMessageReceive.
		intentFilter.addAction("msg_send_essence_success");
		startReciveMessage(intentFilter);
	}

	@Override
	protected void onMessageReceive(Intent intent) {
		if ("msg_send_essence_success".equals(intent.getAction())) {
			// Applies the same grey styling as initData after a send succeeds, but keeps the
			// button text.
			int pLeft = addBtn.getPaddingLeft();
			int pTop = addBtn.getPaddingTop();
			int pRight = addBtn.getPaddingRight();
			int pBottom = addBtn.getPaddingBottom();
			// 写在background前面 ,或者用addBtn.getPaddingStart(),addBtn.getPaddingEnd()代替
			addBtn.setBackgroundResource(R.drawable.btn_grey);
			addBtn.setPadding(pLeft, pTop, pRight, pBottom);
			// Jumps to the top only when group 1 already has rows, then reloads both lists from
			// page 1.
			if (adapter != null && adapter.getChildrenCount(1) > 0) {
				listviewContainer.getListView().setSelection(0);
			}
			listviewContainer.manulyRefreshing();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.activity_car_essence_list_add_btn:
			// Without a case the tap does nothing, matching the greyed button set in initData.
			if (getApp().getAddEssence().hasCase()) {
				startActivity(new Intent(CarMyEssenceListActivity.this,
						CarAddEssenceActivity.class));
			}
			break;
		}
	}

	// implement the adapter
	class ObjListAdapter extends BaseExpandableListAdapter {

		/**
		 * Group 1 data. addObjList appends into the same list instance that setObjList received,
		 * so the list from a refresh grows with later pages.
		 */
		List<EssenceArticle> objList;
		List<EssenceArticle> myObjList;

		public void setObjList(List<EssenceArticle> obj) {
			this.objList = obj;
		}

		public void addObjList(List<EssenceArticle> obj) {
			if (objList == null) {
				objList = new ArrayList<EssenceArticle>();
			}
			objList.addAll(obj);
		}

		public List<EssenceArticle> getMyObjList() {
			return myObjList;
		}

		public void setMyObjList(List<EssenceArticle> myObjList) {
			this.myObjList = myObjList;
		}

		@Override
		public int getGroupCount() {
			// The group count is fixed: group 0 holds the user's articles and group 1 holds all
			// articles.
			return 2;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (groupPosition == 0) {
				// A null list counts as empty, so both headers show "（0）" before the first
				// response.
				return myObjList == null ? 0 : myObjList.size();
			}
			return objList == null ? 0 : objList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// This has no null check; it is only safe for positions below getChildrenCount.
			return groupPosition == 0 ? myObjList.get(childPosition) : objList
					.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Zero for every id, together with hasStableIds returning false.
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		/*
		 * 设置大组的标题
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_car_my_essence_list_group, null);
			}

			ImageView icon = (ImageView) convertView
					.findViewById(R.id.item_car_my_essence_list_group_icon);
			TextView title = (TextView) convertView
					.findViewById(R.id.item_car_my_essence_list_group_title);
			TextView lineBottom = (TextView) convertView
					.findViewById(R.id.item_car_my_essence_list_group_line_bottom);
			icon.setImageResource(isExpanded ? R.drawable.icon_expand_down
					: R.drawable.icon_expand_up);
			// Group 0 hides its bottom line when it is empty; group 1 always shows it. With 3
			// articles the title ends in "（3）".
			if (groupPosition == 0) {
				title.setText("我的二手车推荐" + "（" + getChildrenCount(groupPosition)
						+ "）");
				if (getChildrenCount(groupPosition) == 0) {
					lineBottom.setVisibility(View.GONE);
				} else {
					lineBottom.setVisibility(View.VISIBLE);
				}
			} else {
				title.setText("所有二手车推荐" + "（" + getChildrenCount(groupPosition)
						+ "）");
				lineBottom.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		/*
		 * 每个孩子的布局设置
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_essence_article_list, null);
				holder = new ViewHolder();
				holder.cover = (ImageView) convertView
						.findViewById(R.id.item_essence_article_list_cover);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_essence_article_list_title);
				holder.remark = (TextView) convertView
						.findViewById(R.id.item_essence_article_list_remark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The positions are rewritten on every bind, so a recycled row's tag always points at
			// the article it currently shows.
			holder.groupPosition = groupPosition;
			holder.childPosition = childPosition;
			EssenceArticle article = (EssenceArticle) getChild(groupPosition,
					childPosition);
			// Asks for the small variant of the cover by appending query parameters to its URL.
			ImageLoaderManager.getLoader().displayImage(
					Utils.addUrlParameters(article.getCover(), "type=small&wf=2"),
					holder.cover);
			holder.title.setText(article.getTitle());
			holder.remark.setText(article.getRemark());
			convertView.setOnClickListener(clickListener);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are not selectable through the list; taps reach each row through clickListener
			// instead.
			return false;
		}

		class ViewHolder {
			int groupPosition;
			int childPosition;
			ImageView cover;
			TextView title;
			TextView remark;
		}

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the ViewHolder set in getChildView. Its positions select the article
				// from the adapter's current lists.
				ViewHolder holder = (ViewHolder) v.getTag();
				EssenceArticle article = (EssenceArticle) getChild(
						holder.groupPosition, holder.childPosition);
				Intent intent = new Intent(CarMyEssenceListActivity.this,
						CarEssenceDetailActivity.class);
				intent.putExtra("articleId", article.getId());
				// Besides the id extra, the whole article is handed over through the app's intent
				// params under "essence_article".
				getApp().setIntentParams("essence_article", article);
				startActivity(intent);
			}
		};
	}
}
