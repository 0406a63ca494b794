/*
 * Bottom tab bar for the main screens, inflated into itself, with a red dot on the personal-page
 * tab. The host passes initEvent a listener for the first two tabs, while the buy-car, tool and
 * user tabs start their activities directly from the context, which must be an Activity. selectTab
 * highlights one of four tabs, and setMyRed updates the dot after construction.
 */
package com.torteren.velvivio.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.car.browse.CarPreBuyActivity;
import com.torteren.velvivio.activity.othertools.OtherToolActivity;
import com.torteren.velvivio.activity.user.MyMainPageActivity;
import com.torteren.velvivio.utils.PublicUtils;

public class MainBottomNavigator extends LinearLayout {
	/**
	 * Tab types accepted by selectTab.
	 */
	public static final int TYPE_MAIN = 0;
	public static final int TYPE_NEW_CAR = 1;
	public static final int TYPE_TOOL = 2;
	public static final int TYPE_USER = 3;
	/**
	 * Fragments of activity class names, matched against the current context's class name to tell
	 * which screen hosts the bar.
	 */
	public final static String TYPE_MAIN_ACTIVITY_NAME             = "CarInfoListActivity";

	public final static String TYPE_NEW_CAR_ACTIVITY_NAME          = "CarInfoListActivity";
	public final static String TYPE_BUY_CAR_ACTIVITY_NAME          = "CarPreBuyActivity";
	public final static String TYPE_TOOL_ACTIVITY_NAME             = "OtherToolActivity";
	public final static String TYPE_USER_ACTIVITY_NAME             = "MyMainPageActivity";

	TextView mainTxt;
	TextView newCarTxt;
	TextView buyCarTxt;
	TextView toolTxt;
	TextView userTxt;
	ImageView mRedImage;

	public MainBottomNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this view makes the inflated tabs children of the navigator itself.
		LayoutInflater.from(context).inflate(
				R.layout.combine_main_bottom_navigator, this, true);
		initView();

	}

	private void initView() {
		mainTxt = (TextView) findViewById(R.id.combine_main_bottom_navigator_main);
		newCarTxt = (TextView) findViewById(R.id.combine_main_bottom_navigator_new_car);
		buyCarTxt = (TextView) findViewById(R.id.combine_main_bottom_navigator_buy_car);
		toolTxt = (TextView) findViewById(R.id.combine_main_bottom_navigator_tool);
		userTxt = (TextView) findViewById(R.id.combine_main_bottom_navigator_user);
		mRedImage = (ImageView) findViewById(R.id.activity_my_main_page_wait_red);

		// The dot's first state comes from the application-wide remind flags; later changes go
		// through setMyRed.
		if(NiuerApplication.getInstance().getRemindRed().isMyPage()) {
			mRedImage.setVisibility(VISIBLE);
		} else {
			mRedImage.setVisibility(GONE);
		}
	}

	public void initEvent(OnClickListener onClickListener) {
		mainTxt.setOnClickListener(onClickListener);
		newCarTxt.setOnClickListener(onClickListener);
		// These three tabs ignore the caller's listener and use the internal one below.
		buyCarTxt.setOnClickListener(btnClickListener);
		toolTxt.setOnClickListener(btnClickListener);
		userTxt.setOnClickListener(btnClickListener);
	}

	public void setMyRed(boolean isShow) {
		if(isShow) {
			mRedImage.setVisibility(VISIBLE);
		} else {
			mRedImage.setVisibility(GONE);
		}
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.combine_main_bottom_navigator_buy_car:
					//一键购车
					PublicUtils.onEvent(getContext(), "OneKeyBuyCar_Click");
					// Starts the buy-car page even from that page itself, with the transition
					// animation turned off. Casting the context assumes it is an Activity.
					Intent buyCarIntent = new Intent(getContext(), CarPreBuyActivity.class);
					getContext().startActivity(buyCarIntent);
					((Activity) getContext()).overridePendingTransition(0, 0);
					break;
				// Opens the tool page only when the current activity's class name does not contain
				// its name, so tapping the tab on that page does nothing.
				case R.id.combine_main_bottom_navigator_tool:
					//我的工具
					if(getContext().getClass().getName().indexOf(TYPE_TOOL_ACTIVITY_NAME) < 0) {
						PublicUtils.onEvent(getContext(), "MyTool_Click");
						Intent toolIntent = new Intent(getContext(), OtherToolActivity.class);
						getContext().startActivity(toolIntent);
						((Activity) getContext()).overridePendingTransition(0,0);
					}
					break;
				// Same guard for the personal page: no new activity starts if the bar already sits
				// on it.
				case R.id.combine_main_bottom_navigator_user:
					//我的主页
					if(getContext().getClass().getName().indexOf(TYPE_USER_ACTIVITY_NAME) < 0) {
						PublicUtils.onEvent(getContext(), "My_Click");
						Intent userIntent = new Intent(getContext(), MyMainPageActivity.class);
						getContext().startActivity(userIntent);
						((Activity) getContext()).overridePendingTransition(0,0);
					}
					break;
				default:
					break;
			}
		}
	};

	public void selectTab(int type) {
		// The buy-car tab is never selected or cleared here. An unknown type leaves the other four
		// tabs all unselected.
		mainTxt.setSelected(false);
		newCarTxt.setSelected(false);
		toolTxt.setSelected(false);
		userTxt.setSelected(false);
		switch (type) {
		case TYPE_MAIN:
			mainTxt.setSelected(true);
			break;
		case TYPE_NEW_CAR:
			newCarTxt.setSelected(true);
			break;
		case TYPE_TOOL:
			toolTxt.setSelected(true);
			break;
		case TYPE_USER:
			userTxt.setSelected(true);
			break;

		}
	}

	

}
