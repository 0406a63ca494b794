/*
 * Shows the seller of a car, with name and avatar, and offers call, in-app consult, share, seller
 * profile and a modification-link page. The seller UserInfo and the CarInfo are read from the
 * app's intent-parameter store under suffixes passed in the launching intent, cleared after
 * reading, and put back in onSaveInstanceState. The broadcasts "msg_consult_success_from_consult"
 * and "msg_after_ring" trigger an SMS request and the SMS hint dialog. The ring broadcast counts
 * only after the ring button was tapped since the last resume, and it also logs an analytics event
 * and reports the call count. Network results come back through the shared HttpListener.
 */
package com.torteren.velvivio.activity.car.browse;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.ShareActivity;
import com.torteren.velvivio.activity.tools.WebViewShareActivity;
import com.torteren.velvivio.activity.user.UserPageActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.share.ShareBuilder;
import com.torteren.velvivio.utils.PublicUtils;
import com.torteren.velvivio.views.dialog.CarConsultDialog;
import com.torteren.velvivio.views.dialog.SmsDialog;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.AddCallPhoneCountInterface;
import com.torteren.velvivio.web.interfaces.GetSmsInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class CarConsultActivity extends ShareActivity implements View.OnClickListener {

	ImageButton backBtn;	
	ImageButton shareBtn;
	ImageButton ringBtn;
	ImageButton consultBtn;
	ImageView avatar;
	TextView name;
	
	UserInfo userInfo;
	CarInfo carInfo;
	
	Button gaizhuang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_consult);
		initView();
		initData();
		initEvent();
	
	}
	@Override
		protected void onResume() {
			super.onResume();
			// Clearing the flag here means a ring broadcast is honoured only if the ring button
			// was tapped after the latest resume.
			hasRingBtnClicked = false;
		}
	private void initView() {
		backBtn = (ImageButton) $(R.id.back);
		shareBtn = (ImageButton) $(R.id.share);
        ringBtn = (ImageButton) $(R.id.activity_car_consult_ring);
        consultBtn = (ImageButton) $(R.id.activity_car_consult_dialog);
        avatar = (ImageView) $(R.id.activity_car_consult_avatar);
        name = (TextView) $(R.id.activity_car_consult_name);
        gaizhuang = (Button) findViewById(R.id.activity_car_consult_gaizhuang);
	}
	private void initData() {
		String userInfoSuffix = getIntent().getStringExtra("userInfoSuffix");
		String carInfoSuffix = getIntent().getStringExtra("carInfoSuffix");
		userInfo = (UserInfo) getApp().getIntentParams("user_info", userInfoSuffix);
		carInfo = (CarInfo) getApp().getIntentParams("car_info", carInfoSuffix);
		
		// If either object is absent from the store, the screen opens CarInfoListActivity and
		// finishes. It skips the view setup below.
		if(carInfo == null || userInfo == null){
			startActivity(new Intent(this,CarInfoListActivity.class));
			finish();
		}else{
			// Store entries are cleared once read. onSaveInstanceState writes them back for a
			// recreated screen.
			getApp().setIntentParams("user_info", null, userInfoSuffix);
			getApp().setIntentParams("car_info", null, carInfoSuffix);
			name.setText(userInfo.getShowName());
			
			// The button's layout text is used as a format string that receives the car's series
			// name.
			gaizhuang.setText(String.format(gaizhuang.getText().toString(), carInfo.getSeries_name()));
			
			// Query parameters are appended to the avatar URL before it is loaded.
			ImageLoaderManager.getLoader().displayImage(Utils.addUrlParameters(userInfo.getAvatar(), "type=u200&wf=2"), avatar);
		}
	}
	private void initEvent() {
		backBtn.setOnClickListener(this);	
		shareBtn.setOnClickListener(this);
		ringBtn.setOnClickListener(this);
		avatar.setOnClickListener(this);
		consultBtn.setOnClickListener(this);
		gaizhuang.setOnClickListener(this);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("msg_consult_success_from_consult");
		intentFilter.addAction("msg_after_ring");
	   startReciveMessage(intentFilter);
	}
	
	 //提示分享短信
	@Override
	protected void onMessageReceive(Intent intent) {
		String action = intent.getAction();
		// && binds tighter than ||, so this is: consult success, or (after ring and ring was
		// tapped).
		if("msg_consult_success_from_consult".equals(action)  ||
				"msg_after_ring".equals(action) && hasRingBtnClicked
				){
			//给此用户发短信
			if(!getPu().hasSendSms()){
				GetSmsInterface  getSmsInterface = new GetSmsInterface(listener, this);
				getSmsInterface.request("msg_consult_success_from_consult".equals(action)?GetSmsInterface.TYPE_CONSULT:GetSmsInterface.TYPE_RING);
            }
			//		打开提示短信对话框
			if(!getPu().hasShowSmsDialog()){
				SmsDialog smsDialog = new SmsDialog(this, R.style.noTitleDialog);
				smsDialog.show();
				getPu().setHasShowSmsDialog();
			}
			getPu().resetHasShowSmsDialog();
			// Clearing the flag limits one ring tap to one analytics event and one call-count
			// report.
			if("msg_after_ring".equals(action) && hasRingBtnClicked){
				hasRingBtnClicked = false;
				// The event name depends on whether the seller's 400 number equals the configured
				// app number.
				if (userInfo.getPhone400().equals(getConfigObj().getPhone400())) {
					PublicUtils.onEvent(this, "Detail_Click_Phone_Self");
				} else {
					PublicUtils.onEvent(this, "Detail_Click_Phone_Biz");
				}
				// Created lazily on the first counted call and reused afterwards.
				if(addCallPhoneCountInterface == null){
					addCallPhoneCountInterface = new AddCallPhoneCountInterface(listener, this);
				}
				addCallPhoneCountInterface.request(userInfo.getId(),userInfo.getPhone400());
			}
	  }
	}

	    AddCallPhoneCountInterface addCallPhoneCountInterface;

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.activity_car_consult_avatar:
				// The biz user's id, as a string, becomes the store key that UserPageActivity
				// receives through the "userSuffix" extra.
				String userSuffix = "" + carInfo.getBiz().getId();
				Intent intentUserPage = new Intent(this,UserPageActivity.class);
				intentUserPage.putExtra("userSuffix", userSuffix);
				getApp().setIntentParams("user_info", carInfo.getBiz(), userSuffix);
				startActivity(intentUserPage);	
				break;
			case R.id.activity_car_consult_dialog:
				// Consulting yourself is refused; otherwise the consult dialog opens only after
				// the login dialog reports success.
				if(userInfo.getId()==getUserInfo().getId()){
					showToast("不能对自己咨询");
					break;
				}
				showLoginDialog(new BaseActivity.LoginSuccess() {
					
					@Override
					public void onLoginSuccess() {
						carConsultDialog = new CarConsultDialog(CarConsultActivity.this, R.style.noTitleDialog,carInfo,getUserInfo(),CarConsultDialog.FROM_CONSULT);
						carConsultDialog.show();
					}
				});
				break;
			case R.id.activity_car_consult_ring:
				callPhone400(userInfo.getName(),userInfo.getPhone400());
				// Set after placing the call so the following "msg_after_ring" broadcast is
				// handled.
				hasRingBtnClicked = true;
				//打开提示短信对话框
			        SmsDialog smsDialog = new SmsDialog(this, R.style.noTitleDialog);
			        smsDialog.show();
			        getPu().setHasShowSmsDialog();
				break;
			case R.id.share:
                openShareDialog();
				break;
			case R.id.activity_car_consult_gaizhuang:
				Intent intentCar = new Intent(this, WebViewShareActivity.class);
				intentCar.putExtra("url", carInfo.getModi_link());
				startActivity(intentCar);
				break;
			}
		}
		CarConsultDialog carConsultDialog;
		boolean hasRingBtnClicked = false;
		

		@Override
		protected ShareBuilder.ShareMessage getShareMessage(SHARE_MEDIA type, int tag) {
			// Share content comes from the car's share data, converted for the chosen platform.
			return carInfo.getShare().toShareMessage(type);
		}
		/**
		 * 分享完成后弹出短信提示对话框
		 */
		@Override
		protected void onShareComplete() {
	        SmsDialog smsDialog = new SmsDialog(this, R.style.noTitleDialog);
			smsDialog.show();
		};
		
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Put user and car back so a recreated screen can read them again
			if (userInfo != null && carInfo != null) {
				getApp().setIntentParams("user_info", userInfo, getIntent().getStringExtra("userInfoSuffix"));
				getApp().setIntentParams("car_info", carInfo, getIntent().getStringExtra("carInfoSuffix"));
			}
		}

		HttpListener listener = new HttpListener() {
			
			@Override
			public void getSmsSuccess() {
				// Records the send so later broadcasts skip the SMS request.
				getPu().sethasSendSms();	
			}
			
			@Override
			public void getSmsFailure(String errorMsg, int errorCode) {
			}
            @Override
            public void addCallPhoneCountSuccess() {
				Log.d("test", "add call phone success");
            }

            @Override
            public void addCallPhoneCountFailure(String errorMsg, int errorCode) {
				Log.d("test", "add call phone failure");
            }
        };
	
}
