/*
 * Lists users returned by the focus-list API, paged, with a follow button on each row; tapping a
 * row opens that user's page. Refresh and load-more go through GetFocusListInterface and come back
 * to the shared HttpListener, which fills the adapter and moves the Pager in the branch of the
 * container callback that runs. A tap on the follow button flips the user's flag at once and sends
 * an add or a delete through UserFocusInterface; the failure callbacks set the flag back on
 * pendingFocusUser. A msg_focus_change broadcast sets the flag on the user whose page was opened
 * last from this list.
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
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.views.CustomListView;
import com.torteren.velvivio.web.entity.Pager;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.GetFocusListInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.UserFocusInterface;

import java.util.ArrayList;
import java.util.List;

public class FocusListActivity extends BaseActivity implements View.OnClickListener {
	ImageButton backBtn;
	CustomListviewContainer listviewContainer;
	ObjListAdapter adapter;
	GetFocusListInterface api;
	UserFocusInterface userFocusInterface;
	Pager pager;
	// user whose focus add/delete request was sent last
	UserInfo pendingFocusUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_focuslist);

		initView();
		initData();
		initEvent();

		listviewContainer.manulyRefreshing();
	}

	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.back);
		listviewContainer = (CustomListviewContainer) findViewById(R.id.activity_focuslist_list);
	}

	private void initData() {
		api = new GetFocusListInterface(listener, this);
		// Both interfaces report to the same listener, which is why it handles list, add and
		// delete callbacks.
		userFocusInterface = new UserFocusInterface(listener, this);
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
						api.request(1, pager.getPageCount());
					}

					@Override
					public void caseLoadMore(CustomListView clv) {
						// Asks for the page the pager holds; it advances only after a non-empty
						// page arrives.
						api.request(pager.getCurrentPage(), pager.getPageCount());
					}
				});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("msg_focus_change");
		startReciveMessage(intentFilter);
	}

	@Override
	protected void onMessageReceive(Intent intent) {
		if ("msg_focus_change".equals(intent.getAction())) {
			boolean isFocus = intent.getBooleanExtra("isFocus", false);
			// No user id comes with the broadcast; the change goes to the position saved when a
			// row was last tapped.
			adapter.refreshFocusState(isFocus);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			FocusListActivity.this.finish();
			break;
		}
	}

	HttpListener listener = new HttpListener() {
		@Override
		public void getUserFocusListSuccess(final List<UserInfo> objList) {
			listviewContainer
					.getListFinish(new CustomListviewContainer.CustomListViewContainerListener() {
						@Override
						public void caseRefresh(CustomListView clv) {
							// On refresh the returned list replaces the adapter's list outright.
							adapter.setObjList(objList);
							adapter.notifyDataSetChanged();
							pager.reset();
							pager.incCurrentPage();
						}

						@Override
						public void caseLoadMore(CustomListView clv) {
							if (objList.size() > 0) {
								adapter.addObjList(objList);
								adapter.notifyDataSetChanged();
								pager.incCurrentPage();
							} else {
								// An empty page ends paging; the pager stays where it was.
								listviewContainer.setHasMoreData(false);
							}
						}
					});
		}

		@Override
		public void getUserFocusListFailure(String errorMsg, int errorCode) {
			listviewContainer.getListFinish();
			showToast(errorMsg);
		}

		@Override
		public void addUserFocusSuccess() {
			// Nothing to change on success: the flag was already flipped when the button was
			// tapped.
			showToast("关注成功");
		}

		@Override
		public void addUserFocusFailure(String errorMsg, int errorCode) {
			// Undoes the flip made in focusClickListener for the user saved in pendingFocusUser,
			// then redraws.
			pendingFocusUser.setIs_focus(false);
			adapter.notifyDataSetChanged();
			showToast(errorMsg);
		}

		@Override
		public void delUserFocusSuccess() {
			showToast("已取消关注");
		}

		@Override
		public void delUserFocusFailure(String errorMsg, int errorCode) {
			// After a failed delete the user is marked as followed again.
			pendingFocusUser.setIs_focus(true);
			adapter.notifyDataSetChanged();
			showToast(errorMsg);
		}
	};

	class ObjListAdapter extends BaseAdapter {

		List<UserInfo> userInfos;
		// position of the user whose page was opened last
		int viewUserPagePosition;

		public void setObjList(List<UserInfo> userInfo) {
			this.userInfos = userInfo;
		}

		public void addObjList(List<UserInfo> userInfo) {
			if (this.userInfos == null) {
				this.userInfos = new ArrayList<UserInfo>();
			}

			this.userInfos.addAll(userInfo);
		}

		public void refreshFocusState(boolean isFocus) {
			// Relies on viewUserPagePosition from the row click; before any row was tapped it is
			// 0, the first user.
			UserInfo userInfo = userInfos.get(viewUserPagePosition);
			userInfo.setIs_focus(isFocus);

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return userInfos == null ? 0 : userInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		ViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_focus_list, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.item_focus_list_avatar);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_focus_list_username);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_focus_list_title);
				holder.focusBtn = (ImageButton) convertView
						.findViewById(R.id.item_focus_list_focus);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rewritten on each bind because row views are recycled, so the row click always finds
			// the user now shown.
			holder.position = position;

			UserInfo userInfo = userInfos.get(position);
			String avarit = userInfo.getAvatar();
			avarit = Utils.addUrlParameters(avarit, "type=u200&wf=2");
			ImageLoaderManager.getLoader().displayImage(avarit, holder.avatar);
			holder.name.setText(userInfo.getShowName());
			holder.title.setText(userInfo.getTitle());
			if (userInfo.isIs_focus()) {
				holder.focusBtn.setImageResource(R.drawable.btn_follow);
			} else {
				holder.focusBtn.setImageResource(R.drawable.btn_followed);
			}
			// The button's tag carries the position for focusClickListener, apart from the
			// ViewHolder kept in the row's tag.
			holder.focusBtn.setTag(Integer.valueOf(position));
			holder.focusBtn.setOnClickListener(focusClickListener);
			// The row's tag is its ViewHolder, set at inflation, which onClickListener reads back.
			convertView.setOnClickListener(onClickListener);

			return convertView;
		}

		// 查看用户详情
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				int position = holder.position;
				// Saved so a later msg_focus_change updates this user.
				viewUserPagePosition = position;
				UserInfo userInfo = userInfos.get(position);

				String userSuffix = userInfo.getId() + "";
				Intent intent = new Intent(FocusListActivity.this,
						UserPageActivity.class);
				intent.putExtra("userSuffix", userSuffix);
				// The user object goes through the app's intent params under the same id string
				// the intent carries.
				getApp().setIntentParams("user_info",
						userInfo, userSuffix);

				startActivity(intent);
			}
		};

		// 关注
		View.OnClickListener focusClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = ((Integer) v.getTag()).intValue();

				UserInfo userInfo = userInfos.get(position);
				boolean isFocus = userInfo.isIs_focus();

				// The request is the opposite of the current flag: a followed user gets a delete,
				// any other an add.
				if (isFocus) {
					holder.focusBtn.setImageResource(R.drawable.btn_followed);
					ObjListAdapter.this.notifyDataSetChanged();
					userFocusInterface.requestDelete(userInfo.getId());
				} else {
					holder.focusBtn.setImageResource(R.drawable.btn_follow);
					ObjListAdapter.this.notifyDataSetChanged();
					userFocusInterface.requestAdd(userInfo.getId());
				}

				// The flag flips right away; the failure callbacks set it back.
				pendingFocusUser = userInfo;
				userInfo.setIs_focus(!isFocus);
			}
		};

		class ViewHolder {
			/**
			 * Row position from the last bind, read by onClickListener.
			 */
			int position;
			ImageView avatar;
			TextView name;
			TextView title;
			ImageButton focusBtn;
		}
	}

}
