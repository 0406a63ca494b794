/*
 * Shows a paged list of comments about the user whose id arrives in the "bizId" extra, loaded
 * through UserCommentInterface. onCreate wires views, data and listeners, then starts a manual
 * refresh. The container's refresh and load-more callbacks send requests, and HttpListener's
 * success callback passes the result back through getListFinish, which holds separate refresh and
 * load-more branches. The shared Pager advances one page per successful load. A "msg_comment_add"
 * broadcast puts a locally built comment at the top without reloading.
 */
package com.torteren.velvivio.activity.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer;
import com.torteren.velvivio.activity.fragment.CustomListviewContainer.CustomListViewContainerListener;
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
 * 用户评论列表
 */
public class UserCommentListActivity extends BaseActivity implements OnClickListener {
	CustomListviewContainer listViewContainer;
	ObjListAdapter adapter;
	UserCommentInterface api;
	Pager pager;

	int bizId;

	ImageButton backBtn;
	ImageButton addBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_comment_list);

		initView();
		initData();
		initEvent();
		// This must run after initData and initEvent, because the refresh reaches caseRefresh,
		// which uses api, pager and bizId.
		listViewContainer.manulyRefreshing();
	}
	
	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.back);
		addBtn = (ImageButton) findViewById(R.id.activity_user_comment_list_add);
		listViewContainer = (CustomListviewContainer) findViewById(R.id.activity_user_comment_list);
	}

	private void initData() {
		Intent intent = getIntent(); 
		// bizId is 0 when the extra is absent.
		bizId = intent.getIntExtra("bizId", 0); 
		api = new UserCommentInterface(listener, this);
		pager = new Pager();
		adapter = new ObjListAdapter();
		listViewContainer.setAdapter(adapter);
	}

	private void initEvent() {
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		listViewContainer.setLoadingListener(new CustomListViewContainerListener() {

			@Override
			public void caseRefresh(CustomListView customListView) {
				// Refresh starts from the first page again; the pager itself is reset only when the
				// refresh succeeds.
				api.requestBizList(bizId, 1, pager.getPageCount());
			}

			@Override
			public void caseLoadMore(CustomListView customListView) {
				// The pager advances only on a successful non-empty load, so a failed load-more
				// asks for the same page again.
				api.requestBizList(bizId, pager.getCurrentPage(), pager.getPageCount());
			}

		});
		// msg
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("msg_comment_add");
		// Registers the action so that onMessageReceive below receives the broadcast.
		this.startReciveMessage(intentFilter);
		
	}

	@Override
	protected void onMessageReceive(Intent intent) {
		if ("msg_comment_add".equals(intent.getAction())) {
			String content = intent.getStringExtra("content");
			int star = intent.getIntExtra("star", 0);
			UserCommentObj userCommentObj = new UserCommentObj();
			userCommentObj.setStar(star);
			userCommentObj.setContent(content);
			userCommentObj.setUser(getUserInfo());
			// create_time holds whole seconds as a string, matching the list data that
			// DateUtil.format reads. For example, 5123 ms becomes "5".
			userCommentObj.setCreate_time("" + (System.currentTimeMillis() / 1000));
			userCommentObj.setUser_name(getUserInfo().getName());
			// Only the local list changes. A later refresh replaces it with whatever the server
			// returns.
			adapter.localRefresh(userCommentObj);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_user_comment_list_add:
			// Compares the listed user's id with the logged-in user's id.
			if (bizId == getUserInfo().getId()) {
				showToast("不能评价自己");
			} else {
				// The add screen opens only from the login-success callback.
				showLoginDialog(new LoginSuccess() {
					@Override
					public void onLoginSuccess() {
						Intent intent = new Intent(UserCommentListActivity.this, UserCommentAddActivity.class);
						intent.putExtra("bizId", bizId);
						startActivity(intent);		
					}
				});
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A field initializer sets this before onCreate runs, so it is already non-null when initData
	 * passes it to the api.
	 */
	HttpListener listener = new HttpListener() {
		// user comment
		@Override
		public void getBizCommentListSuccess(final List<UserCommentObj> objList) {
			// Both branches are handed to the container, which runs the one matching the load in
			// progress.
			listViewContainer.getListFinish(new CustomListViewContainerListener() {
				@Override
				public void caseRefresh(CustomListView customListView) {
					// The list is replaced by the response list itself. This also drops any
					// comments added by localRefresh.
					adapter.setObjList(objList);
					adapter.notifyDataSetChanged();
					// Reset followed by one increment makes the next load-more ask for the page
					// after the first.
					pager.reset();
					pager.incCurrentPage();
				}

				@Override
				public void caseLoadMore(CustomListView customListView) {
					// An empty page marks the end of the data and leaves the pager unchanged.
					if (objList.size() > 0) {
						adapter.addObjList(objList);
						adapter.notifyDataSetChanged();
						pager.incCurrentPage();
					} else {
						listViewContainer.setHasMoreData(false);
					}
				}
			});
		}

		@Override
		public void getBizCommentListFailure(String errorMsg, int code) {
			// The pager is untouched on failure, so the user can retry the same page.
			listViewContainer.getListFinish();
			showToast(errorMsg);
		}
	};

	class ObjListAdapter extends BaseAdapter {
		List<UserCommentObj> objList;
		ViewHolder holder;

		public void localRefresh(UserCommentObj userCommentObj) {
			if (objList == null) {
				objList = new ArrayList<UserCommentObj>();
			}
			// Index 0 places the new comment above the loaded ones.
			objList.add(0, userCommentObj);
			notifyDataSetChanged();
			// Without this, an empty list would stay in its empty state after the first local
			// comment.
			listViewContainer.setStateHasContent();
		}

		public void setObjList(List<UserCommentObj> objList) {
			// Stores the caller's list by reference, so addObjList and localRefresh later modify
			// that same list.
			this.objList = objList;
		}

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

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder kept in their tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_my_comment, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.item_my_comment_avatar);
				holder.usernameTxt = (TextView) convertView.findViewById(R.id.item_my_comment_username);
				holder.dateTxt = (TextView) convertView.findViewById(R.id.item_my_comment_date);
				holder.contentTxt = (TextView) convertView.findViewById(R.id.item_my_comment_content);
				holder.starList = (StarList) convertView.findViewById(R.id.item_my_comment_star);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UserCommentObj userCommentObj = objList.get(position);
			// The row click listener reads this position from the tag to find the comment.
			holder.position = position;
			String nameStr = userCommentObj.getUser().getName();
			holder.usernameTxt.setText(nameStr);
			// The avatar URL gets extra query parameters before loading.
			ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(userCommentObj.getUser().getAvatar(), "type=u200&wf=2"),
					holder.avatar);
			holder.dateTxt.setText(DateUtil.format(userCommentObj.getCreate_time(), "yyyy-MM-dd"));
			holder.contentTxt.setText(userCommentObj.getContent());
			holder.starList.refreshButtonState(userCommentObj.getStar());
			// One shared listener serves all rows and tells them apart through the row's
			// ViewHolder tag.
			convertView.setOnClickListener(onClickListener);
			return convertView;
		}

		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				ViewHolder holder = (ViewHolder) view.getTag();
				UserCommentObj commentObj = objList.get(holder.position);
				UserInfo userInfo = commentObj.getUser();
				String userSuffix = userInfo.getId() + "";
				getApp().setIntentParams("user_info", userInfo, userSuffix);
				Intent intent = new Intent(UserCommentListActivity.this, UserPageActivity.class);
				intent.putExtra("userSuffix", userSuffix);
				startActivity(intent);
			}
		};

		class ViewHolder {
			ImageView avatar;
			TextView usernameTxt;
			TextView dateTxt;
			TextView contentTxt;
			StarList starList;
			int position; // 标记位
		}
	}
}
