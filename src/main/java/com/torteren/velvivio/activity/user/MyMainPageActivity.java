/*
 * Shows the user's own page: a top bar with a settings button, either a profile header or a
 * login/register panel, and rows of menu entries grouped into three containers. refreshView builds
 * those rows again from scratch each time, choosing them by login state and user type. It runs at
 * start-up, when the "msg_refresh_my_page" broadcast arrives, and inside each login callback. A
 * single click listener serves every clickable view and dispatches on the view id. Most entries
 * record an analytics event and open their screen from a login callback. The back key asks before
 * exiting the whole app.
 */
package com.torteren.velvivio.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.car.browse.CarInfoListActivity;
import com.torteren.velvivio.activity.fragment.MainBottomNavigator;
import com.torteren.velvivio.activity.shaidan.TradeListActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.utils.PublicUtils;
import com.torteren.velvivio.views.CircleImageView;
import com.torteren.velvivio.web.entity.UserInfo;

/**
 * 
 * @Title com.torteren.velvivio.activity.user.MyMainPageActivity.java
 * @Description 我的主页
 */
public class MyMainPageActivity extends BaseActivity {

	/**
	 * View fields are bound once in initView; initEvent reads them, so onCreate must run initView
	 * before initEvent.
	 */
	TextView mNavigationTitle;
	ImageButton mNextBtn, mBackButton;
	/**
	 * Row containers that refreshView empties and fills again on every call; mInfoPartThree only
	 * ever holds the into-biz row.
	 */
	LinearLayout mUserInfoLayout, mNoLoginLayout, mInfoPartOne, mInfoPartTwo,
			mInfoPartThree;
	CircleImageView mUserInfoPhotoView;
	TextView mUserNameView, mUserDesView, mPhoneView, mLoginView, mRegisterView;
	MainBottomNavigator bottomNavigator;

	/**
	 * Shared by the top bar buttons, the profile header, the login/register texts, the bottom
	 * navigator and every row that refreshView inflates. Each row id handled below must match the
	 * click-id arrays in refreshView, or a tap on that row reaches the default case and does
	 * nothing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.layout_navigation_bar_next:
				PublicUtils.onEvent(MyMainPageActivity.this, "My_To_MySetting");// 我的，进入设置
				startActivity(new Intent(MyMainPageActivity.this,
						SettingActivity.class));
				break;
			case R.id.activity_my_main_page_score:
				// The login-tips event is recorded only for a logged-out user, but showLoginDialog
				// is called either way; the target screen opens only from its onLoginSuccess
				// callback.
				if (!getApp().isLogin()) {
					PublicUtils.onEvent(MyMainPageActivity.this,
							"My_To_Login_Tips");// 我的，登录
				}
				showLoginDialog(new LoginSuccess() {

					@Override
					public void onLoginSuccess() {
						PublicUtils.onEvent(MyMainPageActivity.this,
								"My_To_MyReview");// 我的，我的评价
						// Refreshing before leaving the page makes the rows and header match the
						// new login state when the user comes back.
						refreshView();
						Intent commentIntent = new Intent(
								MyMainPageActivity.this, MyCommentActivity.class);
						startActivity(commentIntent);

					}
				});

				break;
			case R.id.activity_my_main_page_car:
				if (!getApp().isLogin()) {
					PublicUtils.onEvent(MyMainPageActivity.this,
							"My_To_Login_Tips");// 我的，登录
				}
				showLoginDialog(new LoginSuccess() {

					@Override
					public void onLoginSuccess() {
						PublicUtils.onEvent(MyMainPageActivity.this,
								"My_To_UsedCarsResourse");// 我的，我的二手车资源
						refreshView();
						Intent myCarInfoIntent = new Intent(
								MyMainPageActivity.this,
								MyCarInfoListActivity.class);
						startActivity(myCarInfoIntent);

					}
				});

				break;
			case R.id.activity_my_main_page_fav:
				

				if (!getApp().isLogin()) {
					PublicUtils.onEvent(MyMainPageActivity.this,
							"My_To_Login_Tips");// 我的，登录
				}
				showLoginDialog(new LoginSuccess() {

					@Override
					public void onLoginSuccess() {
						PublicUtils.onEvent(MyMainPageActivity.this,
								"My_To_Myfavor");// 我的，我的收藏
						refreshView();
						Intent favorListIntent = new Intent(
								MyMainPageActivity.this,
								FavorListActivity.class);
						startActivity(favorListIntent);

					}
				});

				break;
			case R.id.activity_my_main_page_focus:
				if (!getApp().isLogin()) {
					PublicUtils.onEvent(MyMainPageActivity.this,
							"My_To_Login_Tips");// 我的，登录
				}
				showLoginDialog(new LoginSuccess() {

					@Override
					public void onLoginSuccess() {

						PublicUtils
								.onEvent(MyMainPageActivity.this, "My_To_Myconcern");// 我的，我的关注
						refreshView();
						Intent focusListIntent = new Intent(
								MyMainPageActivity.this,
								FocusListActivity.class);
						startActivity(focusListIntent);

					}
				});

				break;
			// Unlike its neighbours, the service entry does not go through showLoginDialog: it
			// refreshes and opens ToolActivity whether or not the user is logged in, still logging
			// the tips event when logged out.
			case R.id.activity_my_main_page_wait: {
				if (!getApp().isLogin()) {
					PublicUtils.onEvent(MyMainPageActivity.this,
							"My_To_Login_Tips");// 我的，登录
				}
				PublicUtils.onEvent(MyMainPageActivity.this, "My_To_Serve");// 我的，服务
				refreshView();

				Intent toolIntent = new Intent(
						MyMainPageActivity.this,
						ToolActivity.class);
				startActivity(toolIntent);

				break;
			}
				
			case R.id.activity_my_main_page_buy:
				if (!getApp().isLogin()) {
					PublicUtils.onEvent(MyMainPageActivity.this,
							"My_To_Login_Tips");// 我的，登录
				}
				showLoginDialog(new LoginSuccess() {

					@Override
					public void onLoginSuccess() {

						PublicUtils
								.onEvent(MyMainPageActivity.this, "My_To_MyBuy");// 我的，我的求购
						refreshView();
						Intent buyListIntent = new Intent(
								MyMainPageActivity.this,
								BuyCarListActivity.class);
						startActivity(buyListIntent);

					}
				});

				break;	
			case R.id.activity_my_main_page_business:
				if (!getApp().isLogin()) {
					PublicUtils.onEvent(MyMainPageActivity.this,
							"My_To_Login_Tips");// 我的，登录
				}
				showLoginDialog(new LoginSuccess() {

					@Override
					public void onLoginSuccess() {

						PublicUtils
								.onEvent(MyMainPageActivity.this, "My_To_MyDeal");// 我的，我的成交
						refreshView();
						Intent tradeListIntent = new Intent(
								MyMainPageActivity.this,
								TradeListActivity.class);
						startActivity(tradeListIntent);

					}
				});

				break;
				
			// The into-biz row is added in every login state and opens its screen without any
			// login check.
			case R.id.activity_my_main_page_into_biz:
				PublicUtils.onEvent(MyMainPageActivity.this, "My_To_Business");
				startActivity(new Intent(MyMainPageActivity.this,
						UserIntoBizActivity.class));
				break;
				
			case R.id.activity_my_main_page_ask:
				if (!getApp().isLogin()) {
					PublicUtils.onEvent(MyMainPageActivity.this,
							"My_To_Login_Tips");// 我的，登录
				}
				showLoginDialog(new LoginSuccess() {

					@Override
					public void onLoginSuccess() {

						PublicUtils
								.onEvent(MyMainPageActivity.this, "My_To_MyConsult");// 我的，我的咨询
						refreshView();
						Intent consultIntent = new Intent(
								MyMainPageActivity.this,
								UserConsultActivity.class);
						startActivity(consultIntent);

					}
				});

				break;	
			// Both bottom tabs open the same list activity and differ only in the "tab" extra;
			// overridePendingTransition(0, 0) turns off the transition animation so switching tabs
			// does not slide.
			case R.id.combine_main_bottom_navigator_main: {
				Intent mainIntent = new Intent(MyMainPageActivity.this,
						CarInfoListActivity.class);
				mainIntent.putExtra("tab", CarInfoListActivity.TAB_USED_CAR);
				startActivity(mainIntent);
				overridePendingTransition(0, 0);
				break;
			}
			case R.id.combine_main_bottom_navigator_new_car: {
				Intent mainIntent = new Intent(MyMainPageActivity.this,
						CarInfoListActivity.class);
				mainIntent.putExtra("tab", CarInfoListActivity.TAB_NEW_CAR);
				startActivity(mainIntent);
				overridePendingTransition(0, 0);
				break;
			}
			
			// The header is only visible when logged in, and the isLogin check also keeps the
			// profile editor from opening otherwise.
			case R.id.activity_my_main_page_photo:
				PublicUtils.onEvent(MyMainPageActivity.this,
						"Slidebar_To_Myinformation");// 侧边栏，我的信息

				if (getApp().isLogin()) {
					Intent intent = new Intent(MyMainPageActivity.this,
							UserPageModifyActivity.class);
					startActivity(intent);
				}
				break;
			
			// The login callback only refreshes, which hides the login panel, shows the header and
			// swaps in the rows for the user's type.
			case R.id.activity_my_main_page_no_login_login:
				PublicUtils.onEvent(MyMainPageActivity.this, "My_To_Login");// 我的，登录

				showLoginDialog(new LoginSuccess() {

					@Override
					public void onLoginSuccess() {

						refreshView();
                    
					}
				});

				break;
			// Registration opens directly with no refresh here; the page is updated later by the
			// refresh broadcast or by any later refreshView call.
			case R.id.activity_my_main_page_no_login_reg:
				PublicUtils.onEvent(MyMainPageActivity.this, "My_To_Register");// 我的，注册
				Intent intent = new Intent(MyMainPageActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come first, because initView looks up every view by id in this
		// layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_main_page);

		initView();
		initEvent();

		// 监听消息
		IntentFilter intentFilter = new IntentFilter();
		// Only this action is registered; onMessageReceive checks for the same string, so both
		// places must be changed together.
		intentFilter.addAction("msg_refresh_my_page");// 个人消息
		startReciveMessage(intentFilter);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so getIntent returns the latest one when the activity is brought
		// back rather than created again.
		setIntent(intent);
	}

	private void initView() {
		mNavigationTitle = (TextView) findViewById(R.id.layout_navigation_bar_text);
		mNavigationTitle.setText(getText(R.string.my_page));

		mNextBtn = (ImageButton) findViewById(R.id.layout_navigation_bar_next);
		mNextBtn.setImageResource(R.drawable.btn_my_page_setting);

		mBackButton = (ImageButton) findViewById(R.id.layout_navigation_bar_back);
		// The back button is hidden, and although initEvent gives it the shared listener, its id
		// has no case there.
		mBackButton.setVisibility(View.GONE);

		bottomNavigator = (MainBottomNavigator) $(R.id.combine_main_bottom_navigator);
		// Marks the user tab as selected in the bottom navigator.
		bottomNavigator.selectTab(MainBottomNavigator.TYPE_USER);

		mUserInfoLayout = (LinearLayout) findViewById(R.id.activity_my_main_page_photo);
		mNoLoginLayout = (LinearLayout) findViewById(R.id.activity_my_main_page_no_login);
		mInfoPartOne = (LinearLayout) findViewById(R.id.activity_my_main_page_part_one);
		mInfoPartTwo = (LinearLayout) findViewById(R.id.activity_my_main_page_part_two);
		mInfoPartThree = (LinearLayout) findViewById(R.id.activity_my_main_page_part_three);
		mPhoneView = (TextView) findViewById(R.id.activity_my_main_page_phone);
		// The hotline text is built once here from the config's phone value and is not updated by
		// refreshView.
		mPhoneView.setText("二手车咨询服务热线：" + getConfigObj().getPhone400());

		mUserInfoPhotoView = (CircleImageView) findViewById(R.id.activity_my_main_page_photo_image);
		mUserNameView = (TextView) findViewById(R.id.activity_my_main_page_username);
		mUserDesView = (TextView) findViewById(R.id.activity_my_main_page_des);

		mLoginView = (TextView) findViewById(R.id.activity_my_main_page_no_login_login);
		mRegisterView = (TextView) findViewById(R.id.activity_my_main_page_no_login_reg);

		// 刷新页面
		refreshView();

	}

	private void initEvent() {
		mNextBtn.setOnClickListener(clickListener);
		mBackButton.setOnClickListener(clickListener);
		mUserInfoLayout.setOnClickListener(clickListener);

		mLoginView.setOnClickListener(clickListener);
		mRegisterView.setOnClickListener(clickListener);

		// The navigator passes this listener to its tabs; only the main and new-car tab ids have
		// cases in the switch.
		bottomNavigator.initEvent(clickListener);

	}

	@Override
	protected void onMessageReceive(Intent intent) {
		// Only the registered refresh action triggers a rebuild; any other action is ignored.
		if (intent.getAction().equals("msg_refresh_my_page")) {
			refreshView();
		}
	}

	/**
	 * Rebuilds the page. All three containers are emptied first, so repeated calls never duplicate
	 * rows, and their contents depend on the state read at call time.
	 */
	public void refreshView() {
		mInfoPartOne.removeAllViews();
		mInfoPartTwo.removeAllViews();
		mInfoPartThree.removeAllViews();

		// The red dot on the bottom navigator's user tab follows the app's remind state and is set
		// again on each refresh.
		if (getApp().getRemindRed().isMyPage()) {
			bottomNavigator.setMyRed(true);
		} else {
			bottomNavigator.setMyRed(false);
		}

		// Rows are inflated with a null parent and then attached by addView; the clickable
		// RelativeLayout inside each row is the view that gets the listener.
		LinearLayout intoBizLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.item_my_main_page_into_biz, null);
		RelativeLayout intoBizClickLayout = (RelativeLayout) intoBizLayout
				.findViewById(R.id.activity_my_main_page_into_biz);
		intoBizClickLayout.setOnClickListener(clickListener);
		mInfoPartThree.addView(intoBizLayout);

		// A missing user object, or one with id 0, counts as logged out; for example, a user
		// object with id 0 still shows the login panel.
		if (getUserInfo() == null || getUserInfo().getId() == 0) {
			mUserInfoLayout.setVisibility(View.GONE);
			mNoLoginLayout.setVisibility(View.VISIBLE);

			// 未登录信息
			int[] noLoginPartOneLayout = { R.layout.item_my_main_page_fav,
					R.layout.item_my_main_page_focus,
					R.layout.item_my_main_page_wait, };
			int[] noLoginPartOneClickLayout = { R.id.activity_my_main_page_fav,
					R.id.activity_my_main_page_focus,
					R.id.activity_my_main_page_wait, };

			// The layout array and the click-id array are parallel: entry i of one goes with entry
			// i of the other, so both must keep the same length and order. A separator follows
			// every row except the last, so three rows give five children: row, separator, row,
			// separator, row.
			for (int i = 0; i < noLoginPartOneLayout.length; i++) {
				LinearLayout itemLayout = (LinearLayout) getLayoutInflater()
						.inflate(noLoginPartOneLayout[i], null);
				RelativeLayout clickLayout = (RelativeLayout) itemLayout
						.findViewById(noLoginPartOneClickLayout[i]);
				clickLayout.setOnClickListener(clickListener);
				mInfoPartOne.addView(itemLayout);

				if (i != noLoginPartOneLayout.length - 1) {
					LinearLayout fengeLayout = (LinearLayout) getLayoutInflater()
							.inflate(R.layout.item_my_main_page_fenge, null);
					mInfoPartOne.addView(fengeLayout);
				}

				// Only the service row carries a red dot, and its visibility comes from the remind
				// state, so each rebuild picks up a change.
				if (noLoginPartOneLayout[i] == R.layout.item_my_main_page_wait) {
					// 设置服务红点
					ImageView redImage = (ImageView) itemLayout
							.findViewById(R.id.activity_my_main_page_wait_red);
					if (getApp().getRemindRed().isMyPageWait()) {
						redImage.setVisibility(View.VISIBLE);
					} else {
						redImage.setVisibility(View.GONE);
					}
					
				}
			}

			
			
			
			// The logged-out second group shows four rows (seven children with separators);
			// tapping any of them still goes through showLoginDialog before its screen opens.
			int[] noLoginPartTwoLayout = {
					R.layout.item_my_main_page_buy,
					R.layout.item_my_main_page_ask,
					R.layout.item_my_main_page_business,
					R.layout.item_my_main_page_score, };

			int[] noLoginPartTwoClickLayout = {
					R.id.activity_my_main_page_buy,
					R.id.activity_my_main_page_ask,
					R.id.activity_my_main_page_business,
					R.id.activity_my_main_page_score, };

			for (int i = 0; i < noLoginPartTwoLayout.length; i++) {
				LinearLayout itemLayout = (LinearLayout) getLayoutInflater()
						.inflate(noLoginPartTwoLayout[i], null);
				RelativeLayout clickLayout = (RelativeLayout) itemLayout
						.findViewById(noLoginPartTwoClickLayout[i]);
				clickLayout.setOnClickListener(clickListener);
				mInfoPartTwo.addView(itemLayout);

				if (i != noLoginPartTwoLayout.length - 1) {
					LinearLayout fengeLayout = (LinearLayout) getLayoutInflater()
							.inflate(R.layout.item_my_main_page_fenge, null);
					mInfoPartTwo.addView(fengeLayout);
				}
			}

		} else {
			// 已经登录 二手车牛人/普通用户
			mUserInfoLayout.setVisibility(View.VISIBLE);
			mNoLoginLayout.setVisibility(View.GONE);

			// The header is filled from the current user info on each refresh, so changes to the
			// name, summary or avatar appear after the next refreshView.
			ImageLoaderManager.getLoader().displayImage(
					getUserInfo().getAvatar(), mUserInfoPhotoView);
			mUserNameView.setText(getUserInfo().getName());
			mUserDesView.setText(getUserInfo().getSummary());

			// type 0 普通用户， 其他 二手车牛人
			if (getUserInfo().getUser_type() == UserInfo.TYPE_USER) {
				// 普通用户
				// 我的收藏 我的关注 服务
				int[] userPartOneLayout = {
						R.layout.item_my_main_page_fav,
						R.layout.item_my_main_page_focus,
						R.layout.item_my_main_page_wait, };

				// An ordinary user (type equal to UserInfo.TYPE_USER) gets the same rows in the
				// same order as the logged-out layout, with only the header shown instead of the
				// login panel.
				int[] userPartOneClickLayout = {
						R.id.activity_my_main_page_fav,
						R.id.activity_my_main_page_focus,
						R.id.activity_my_main_page_wait, };

				for (int i = 0; i < userPartOneLayout.length; i++) {
					LinearLayout itemLayout = (LinearLayout) getLayoutInflater()
							.inflate(userPartOneLayout[i], null);
					RelativeLayout clickLayout = (RelativeLayout) itemLayout
							.findViewById(userPartOneClickLayout[i]);
					clickLayout.setOnClickListener(clickListener);
					mInfoPartOne.addView(itemLayout);

					if (i != userPartOneLayout.length - 1) {
						LinearLayout fengeLayout = (LinearLayout) getLayoutInflater()
								.inflate(R.layout.item_my_main_page_fenge, null);
						mInfoPartOne.addView(fengeLayout);
					}
					// Same service red-dot rule as in the logged-out layout.
					if (userPartOneLayout[i] == R.layout.item_my_main_page_wait) {
						// 设置服务红点
						ImageView redImage = (ImageView) itemLayout
								.findViewById(R.id.activity_my_main_page_wait_red);
						if (getApp().getRemindRed().isMyPageWait()) {
							redImage.setVisibility(View.VISIBLE);
						} else {
							redImage.setVisibility(View.GONE);
						}

					}
				}

				// 我的求购 我的咨询 我的成交 我的评价
				int[] userPartTwoLayout = {
						R.layout.item_my_main_page_buy,
						R.layout.item_my_main_page_ask,
						R.layout.item_my_main_page_business,
						R.layout.item_my_main_page_score, };

				int[] userPartTwoClickLayout = {
						R.id.activity_my_main_page_buy,
						R.id.activity_my_main_page_ask,
						R.id.activity_my_main_page_business,
						R.id.activity_my_main_page_score, };

				for (int i = 0; i < userPartTwoLayout.length; i++) {
					LinearLayout itemLayout = (LinearLayout) getLayoutInflater()
							.inflate(userPartTwoLayout[i], null);
					RelativeLayout clickLayout = (RelativeLayout) itemLayout
							.findViewById(userPartTwoClickLayout[i]);
					clickLayout.setOnClickListener(clickListener);
					mInfoPartTwo.addView(itemLayout);

					if (i != userPartTwoLayout.length - 1) {
						LinearLayout fengeLayout = (LinearLayout) getLayoutInflater()
								.inflate(R.layout.item_my_main_page_fenge, null);
						mInfoPartTwo.addView(fengeLayout);
					}
				}

			} else {
				// 二手车牛人
				// 我的二手车 我的评价 我的咨询 我的服务
				int[] niurenPartOneLayout = {
						R.layout.item_my_main_page_car,
						R.layout.item_my_main_page_score,
						R.layout.item_my_main_page_ask,
						R.layout.item_my_main_page_wait, };

				// Any other user type gets a different first group: the car row, which appears
				// only in this branch, followed by score, ask and service; the favourites and
				// focus rows move to the second group.
				int[] niurenPartOneClickLayout = {
						R.id.activity_my_main_page_car,
						R.id.activity_my_main_page_score,
						R.id.activity_my_main_page_ask,
						R.id.activity_my_main_page_wait, };

				for (int i = 0; i < niurenPartOneLayout.length; i++) {
					LinearLayout itemLayout = (LinearLayout) getLayoutInflater()
							.inflate(niurenPartOneLayout[i], null);
					RelativeLayout clickLayout = (RelativeLayout) itemLayout
							.findViewById(niurenPartOneClickLayout[i]);
					clickLayout.setOnClickListener(clickListener);
					mInfoPartOne.addView(itemLayout);

					if (i != niurenPartOneLayout.length - 1) {
						LinearLayout fengeLayout = (LinearLayout) getLayoutInflater()
								.inflate(R.layout.item_my_main_page_fenge, null);
						mInfoPartOne.addView(fengeLayout);
					}

					// Same service red-dot rule as in the logged-out layout.
					if (niurenPartOneLayout[i] == R.layout.item_my_main_page_wait) {
						// 设置服务红点
						ImageView redImage = (ImageView) itemLayout
								.findViewById(R.id.activity_my_main_page_wait_red);
						if (getApp().getRemindRed().isMyPageWait()) {
							redImage.setVisibility(View.VISIBLE);
						} else {
							redImage.setVisibility(View.GONE);
						}

					}

				}

				// 我的收藏 我的关注 我的求购 我的成交
				int[] niurenPartTwoLayout = {
						R.layout.item_my_main_page_fav,
						R.layout.item_my_main_page_focus,
						R.layout.item_my_main_page_buy,
						R.layout.item_my_main_page_business, };

				int[] niurenPartTwoClickLayout = {
						R.id.activity_my_main_page_fav,
						R.id.activity_my_main_page_focus,
						R.id.activity_my_main_page_buy,
						R.id.activity_my_main_page_business, };

				// Four rows with separators between them make seven children in the second group,
				// the same as the other branches.
				for (int i = 0; i < niurenPartTwoLayout.length; i++) {
					LinearLayout itemLayout = (LinearLayout) getLayoutInflater()
							.inflate(niurenPartTwoLayout[i], null);
					RelativeLayout clickLayout = (RelativeLayout) itemLayout
							.findViewById(niurenPartTwoClickLayout[i]);
					clickLayout.setOnClickListener(clickListener);
					mInfoPartTwo.addView(itemLayout);

					if (i != niurenPartTwoLayout.length - 1) {
						LinearLayout fengeLayout = (LinearLayout) getLayoutInflater()
								.inflate(R.layout.item_my_main_page_fenge, null);
						mInfoPartTwo.addView(fengeLayout);
					}
				}
			}
		}

	}

	/**
	 * Takes over the back key: on key-down it shows a confirmation dialog and returns true, so the
	 * default back handling does not run; every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击的是返回键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 弹出退出确认框
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(this, R.style.shareDialog));
			// "确认" sits in the negative-button slot and "取消" in the positive one; exiting is tied
			// to the negative button.
			builder.setMessage("确认退出吗？");
			builder.setTitle("退出");
			builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The dialog is dismissed first, and then the app's activity stack manager
					// exits the app, not just this activity.
					getApp().getActivityStackManager().exitApp();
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

	

}
