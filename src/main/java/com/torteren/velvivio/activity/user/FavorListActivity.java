/*
 * Shows the current user's favorite cars as a paged list, two cars per row, and keeps the list in
 * step with favorite changes broadcast while the screen is open. A refresh or load-more from the
 * list container sends a request through the favor API. The results come back to the HttpListener,
 * which passes getListFinish a callback with one branch for refresh and one for load-more. Both
 * branches feed the adapter's objList and move the shared Pager, whose current page the next
 * load-more reads. A msg_favor_change broadcast moves one car between the visible list and a
 * holding list, with no network call.
 */
package com.torteren.velvivio.activity.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.car.browse.CarDetailActivity;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.views.CustomListView;
import com.torteren.velvivio.views.dialog.EssenceAddDialog;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.Pager;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.CarInfoFavorInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//车款收藏列表
public class FavorListActivity extends BaseActivity implements
		View.OnClickListener {

	ImageButton backBtn;
	CustomListviewContainer listviewContainer;
	ObjListAdapter adapter;
	CarInfoFavorInterface api;
	/**
	 * Shared by the request side and the success callback: load-more reads its current page and
	 * page count, and only a successful response resets or advances it.
	 */
	Pager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_carinfo_favor_list);

		initView();
		initData();
		initEvent();

		// Runs after initData and initEvent, since loading needs the adapter and the loading
		// listener already in place.
		listviewContainer.manulyRefreshing();
	}

	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.back);
		listviewContainer = (CustomListviewContainer) findViewById(R.id.item_custom_listview_container);
	}

	private void initData() {
		// The API reports back only through listener; that field's initializer runs at
		// construction, before onCreate, so it is already set here.
		api = new CarInfoFavorInterface(listener, this);
		pager = new Pager();

		adapter = new ObjListAdapter();
		listviewContainer.setAdapter(adapter);
	}

	private void initEvent() {
		backBtn.setOnClickListener(this);

		listviewContainer
				.setLoadingListener(new CustomListviewContainer.CustomListViewContainerListener() {

					@Override
					public void caseRefresh(CustomListView clv) {
						// A pull-to-refresh always asks for the first page again, whatever was
						// loaded before; the pager itself is reset only when the refresh succeeds.
						api.requestList(getUserInfo().getId(),
								1, pager.getPageCount());
					}

					@Override
					public void caseLoadMore(CustomListView clv) {
						// Asks for the page the pager holds now; the pager moves only after a
						// non-empty page arrives, so a failed load-more asks for the same page
						// again.
						api.requestList(getUserInfo().getId(),
								pager.getCurrentPage(), pager.getPageCount());
					}
				});

		// Subscribes to msg_favor_change so favorite changes broadcast while this list is open
		// reach onMessageReceive.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("msg_favor_change");
		startReciveMessage(intentFilter);
	}

	@Override
	protected void onMessageReceive(Intent intent) {
		if ("msg_favor_change".equals(intent.getAction())) {
			boolean isFavor = intent.getBooleanExtra("isFavor", false);
			// A missing carId yields 0, which changes nothing unless a listed car has that id.
			int carId = intent.getIntExtra("carId", 0);
			adapter.localRefresh(isFavor, carId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			FavorListActivity.this.finish();
			break;
		}
	}

	HttpListener listener = new HttpListener() {
		@Override
		public void getCarInfoFavorListSuccess(final List<CarInfo> objList) {
			// getListFinish is given both branches; which one runs is up to the container.
			listviewContainer
					.getListFinish(new CustomListviewContainer.CustomListViewContainerListener() {
						@Override
						public void caseRefresh(CustomListView clv) {
							// On refresh the returned list replaces the adapter's list outright.
							adapter.setObjList(objList);
							adapter.notifyDataSetChanged();
							// Reset, then advanced once, so load-more continues from one past the
							// pager's starting page instead of from where earlier loads had left
							// it.
							pager.reset();
							pager.incCurrentPage();
						}

						@Override
						public void caseLoadMore(CustomListView clv) {
							// An empty page is taken as the end of the list: the pager stays put
							// and the container is told there is no more data.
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
		public void getCarInfoFavorListFailure(String errorMsg, int errorCode) {
			// No callback is passed here, so the list and pager keep what they had.
			listviewContainer.getListFinish();
			showToast(errorMsg);
		}
	};

	/**
	 * Adapter whose row p shows the cars at objList indices 2p and 2p+1; objList itself holds the
	 * cars flat, one per entry.
	 */
	class ObjListAdapter extends BaseAdapter {

		List<CarInfo> objList;

		// two cars are shown per row
		private int itemSize = 2;

		public void setObjList(List<CarInfo> objList) {
			// Keeps the caller's list object itself, so later appends and removals change that
			// same list.
			this.objList = objList;
		}

		public void addObjList(List<CarInfo> objList) {
			if (this.objList == null) {
				this.objList = new ArrayList<CarInfo>();
			}

			this.objList.addAll(objList);
		}

		// cars removed from the list after being unfavored, kept so they can be restored
		List<CarInfo> tmpList;

		/**
		 * Moves one car, matched by id, between objList and tmpList: an unfavor takes the first
		 * match out of view and parks it, and a re-favor puts the parked car back at the end of
		 * objList, not at its old spot. Each loop stops at the first match, so an id present twice
		 * needs one broadcast per copy, and an id not found leaves both lists as they were. The
		 * break right after each remove also stops the loop from reading the list after it has
		 * changed.
		 */
		public void localRefresh(boolean isFavor, int carId) {
			Iterator<CarInfo> iter;
			CarInfo carInfo;

			if (isFavor) {
				if (tmpList != null) {
					iter = tmpList.iterator();
					while (iter.hasNext()) {
						carInfo = iter.next();
						if (carInfo.getId() == carId) {
							objList.add(carInfo);
							tmpList.remove(carInfo);
							break;
						}
					}
				}
			} else {
				// Created on the first unfavor; until then the re-favor branch has nothing to
				// restore and skips.
				if (tmpList == null) {
					tmpList = new ArrayList<CarInfo>();
				}
				if (objList != null)
				for (CarInfo carInfo_it : objList) {
					if (carInfo_it.getId() == carId) {
						tmpList.add(carInfo_it);
						objList.remove(carInfo_it);
						break;
					}
				}
			}

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Rows are cars divided by itemSize, rounded up: 5 cars give 5 / 2 = 2 full rows plus
			// 1 for the remainder of 1, so 3 rows. A null list gives 0.
			return objList == null ? 0 : objList.size() / itemSize
					+ (objList.size() % itemSize > 0 ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// Returns null; the click listeners read cars from objList by the index stored in each
			// image's tag.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		ViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Child views are looked up only when a row view is first inflated; a recycled view
			// brings its ViewHolder back in its tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_carinfo_favor_list, null);

				holder = new ViewHolder();
				holder.container1 = (RelativeLayout) convertView
						.findViewById(R.id.item_carinfo_favor_list_container0);
				holder.container2 = (RelativeLayout) convertView
						.findViewById(R.id.item_carinfo_favor_list_container1);
				holder.img1 = (ImageView) convertView
						.findViewById(R.id.item_carinfo_favor_list_img0);
				holder.img2 = (ImageView) convertView
						.findViewById(R.id.item_carinfo_favor_list_img1);
				holder.title1 = (TextView) convertView
						.findViewById(R.id.item_carinfo_favor_list_title0);
				holder.title2 = (TextView) convertView
						.findViewById(R.id.item_carinfo_favor_list_title1);
				holder.price1 = (TextView) convertView
						.findViewById(R.id.item_carinfo_favor_list_price0);
				holder.price2 = (TextView) convertView
						.findViewById(R.id.item_carinfo_favor_list_price1);
				holder.shadow1 = (ImageView) convertView
						.findViewById(R.id.item_carinfo_favor_list_shadow0);
				holder.shadow2 = (ImageView) convertView
						.findViewById(R.id.item_carinfo_favor_list_shadow1);
				holder.state1 = (ImageView) convertView
						.findViewById(R.id.item_carinfo_favor_list_state0);
				holder.state2 = (ImageView) convertView
						.findViewById(R.id.item_carinfo_favor_list_state1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// First car of the row: row 2 starts at index 4.
			int index = itemSize * position;
			CarInfo carInfo = objList.get(index);
			// The tag holds the index into objList, not the row position, so clicks find the car
			// directly.
			holder.img1.setTag(Integer.valueOf(index));
			holder.img1.setOnClickListener(clickListener);
			holder.img1.setOnLongClickListener(onLongClickListener);
			holder.title1.setText(carInfo.getSeries_name());
			// Takes the first picture's link and appends the small-size URL parameters.
			String pic = carInfo.getPictures().get(0).getLink();
			pic = Utils.addUrlParameters(pic, "type=small&wf=2");
			ImageLoaderManager.getLoader().displayImage(pic, holder.img1,
					ImageLoaderManager.getNoCacheMemOptions());
			holder.price1.setText(carInfo.getRetail_priceText() + "万");

			// STATE_SUCCESS and STATE_DOWN each show the shadow and their own badge; any other
			// state hides both, which also clears what a recycled view showed before.
			if (carInfo.getState() == CarInfo.STATE_SUCCESS) {
				holder.shadow1.setVisibility(View.VISIBLE);
				holder.state1.setVisibility(View.VISIBLE);
				holder.state1.setImageResource(R.drawable.icon_car_state_success);
			} else if (carInfo.getState() == CarInfo.STATE_DOWN) {
				holder.shadow1.setVisibility(View.VISIBLE);
				holder.state1.setVisibility(View.VISIBLE);
				holder.state1.setImageResource(R.drawable.icon_car_state_xiajia);
			} else {
				holder.shadow1.setVisibility(View.GONE);
				holder.state1.setVisibility(View.GONE);
			}

			// The right slot is filled only while index + 1 is still in the list: with 5 cars, row
			// 2 gives index 5, equal to the size, so the slot is hidden.
			index += 1;
			if (index < objList.size()) {
				carInfo = objList.get(index);
				holder.img2.setTag(Integer.valueOf(index));
				holder.img2.setOnClickListener(clickListener);
				holder.img2.setOnLongClickListener(onLongClickListener);
				holder.title2.setText(carInfo.getSeries_name());
				pic = carInfo.getPictures().get(0).getLink();
				pic = Utils.addUrlParameters(pic, "type=small&wf=2");
				ImageLoaderManager.getLoader().displayImage(pic, holder.img2,
						ImageLoaderManager.getNoCacheMemOptions());
				holder.price2.setText(carInfo.getRetail_priceText() + "万");

				if (carInfo.getState() == CarInfo.STATE_SUCCESS) {
					holder.shadow2.setVisibility(View.VISIBLE);
					holder.state2.setVisibility(View.VISIBLE);
					holder.state2
							.setImageResource(R.drawable.icon_car_state_success);
				} else if (carInfo.getState() == CarInfo.STATE_DOWN) {
					holder.shadow2.setVisibility(View.VISIBLE);
					holder.state2.setVisibility(View.VISIBLE);
					holder.state2
							.setImageResource(R.drawable.icon_car_state_xiajia);
				} else {
					holder.shadow2.setVisibility(View.GONE);
					holder.state2.setVisibility(View.GONE);
				}

				holder.container2.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the slot's space in the row while hiding its content.
				holder.container2.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag set in getView is the index into objList.
				int index = (Integer) v.getTag();

				CarInfo carInfo = objList.get(index);

				String carInfoSuffix = carInfo.getId() + "";
				// The car object goes through the app's intent params under its id string; the
				// intent itself carries only that string.
				getApp().setIntentParams("car_info", carInfo,
						carInfoSuffix);

				Intent intent = new Intent(FavorListActivity.this,
						CarDetailActivity.class);
				intent.putExtra("carInfoSuffix", carInfoSuffix);
				startActivity(intent);
			}
		};

		View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Only users of TYPE_NIU_XIAO_ER get the dialog and have the car added through
				// getAddEssence; for anyone else the long press does nothing.
				if (getUserInfo().getUser_type() == UserInfo.TYPE_NIU_XIAO_ER) {
					EssenceAddDialog addDialog = new EssenceAddDialog(
							FavorListActivity.this, R.style.noTitleDialog);
					addDialog.show();

					int index = (Integer) v.getTag();
					CarInfo carInfo = objList.get(index);

					getApp().getAddEssence().addCases(carInfo);
				}

				// Returning true consumes the long press, so the click listener on the same image
				// does not also open the detail screen.
				return true;
			}
		};

		class ViewHolder {
			RelativeLayout container1;
			RelativeLayout container2;
			ImageView img1, img2, shadow1, shadow2, state1, state2;
			TextView title1, title2;
			TextView price1, price2;
		}
	}

}
