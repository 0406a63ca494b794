/*
 * Collects a buyer's wanted-car request (name, budget, description, and a city and car picked in
 * other screens) and submits it through AddCarInfoBuyInterface, whose results arrive in the shared
 * HttpListener. A user whose profile has no phone must also enter a phone number and an SMS check
 * code; the code is requested through GetPhoneCheckCodeInterface, and a 60-second countdown on the
 * get-code button spaces out requests. City and car choices come back in onActivityResult and fill
 * fields that are used both in the request and in the success broadcast. initEvent uses the views
 * found by initView, so onCreate keeps that order.
 */
package com.torteren.velvivio.activity.car.browse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.addcar.SelectBrandActivity;
import com.torteren.velvivio.activity.addcar.SelectCityActivity;
import com.torteren.velvivio.activity.user.BuyCarListActivity;
import com.torteren.velvivio.web.interfaces.AddCarInfoBuyInterface;
import com.torteren.velvivio.web.interfaces.GetPhoneCheckCodeInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

public class CarBuyActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Set only when a submit parses the budget field, and read again by the success broadcast. It
	 * stays 0 until then, and a failed parse leaves the previous value in place.
	 */
	float budget = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carbuy);
		initView();
		initData();
		initEvent();
	}
	
	ImageButton backBtn;
	ImageButton submitBtn1;
	EditText nameTxt;
	View phoneContainer;
	EditText phoneTxt;
	TextView getCodeBtn;
	EditText codeTxt;
	TextView cityTxt;
	EditText budgetTxt;
	TextView brandTxt;
	EditText descriptionTxt;
	TextView submitBtn2;
	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.back);
		submitBtn1 = (ImageButton) findViewById(R.id.activity_carbuy_submit1);
		nameTxt = (EditText) findViewById(R.id.activity_carbuy_name);
		phoneContainer = findViewById(R.id.activity_carbuy_phone_container);
		// Whether the profile already has a phone decides two things: the visibility of this
		// container, and which request overload onClick sends.
		if(!TextUtils.isEmpty(getUserInfo().getPhone())){
			phoneContainer.setVisibility(View.GONE);
		}else{
			phoneContainer.setVisibility(View.VISIBLE);
		}
		phoneTxt = (EditText) findViewById(R.id.activity_carbuy_phone);
		getCodeBtn = (TextView) findViewById(R.id.activity_carbuy_get_code);
		codeTxt = (EditText) findViewById(R.id.activity_carbuy_code);
		cityTxt = (TextView) findViewById(R.id.activity_carbuy_city);
		budgetTxt = (EditText) findViewById(R.id.activity_carbuy_budget);
		brandTxt = (TextView) findViewById(R.id.activity_carbuy_brand);
		descriptionTxt = (EditText) findViewById(R.id.activity_carbuy_description);
		submitBtn2 = (TextView) findViewById(R.id.activity_carbuy_submit2);
	}

	/**
	 * Shared by both interfaces, so buy-submit and check-code callbacks all land here.
	 */
	HttpListener listener = new HttpListener() {
		
		@Override
		public void addCarInfoBuyFailure(String errorMsg, int errorCode) {
            dismissNetLoadingDialog();
			showToast(errorMsg);
		}
		
		@Override
		public void addCarInfoBuySuccess() {
			showToast("发布成功");
			Intent intent = new Intent();
			// The broadcast action depends on the activity-stack check for BuyCarListActivity. The
			// extras repeat the submitted values plus a creation time in whole seconds:
			// 1700000000500 ms divided by 1000 gives 1700000000.
			if(getApp().getActivityStackManager().previousActivity(BuyCarListActivity.class)){
				intent.setAction("msg_buy_car_from_buy_car_list");
			}else{
				intent.setAction("msg_buy_car_from_main_list");
			}
			intent.putExtra("brandName", brandName);
			intent.putExtra("seriesName", seriesName);
			intent.putExtra("modelName", modelName);
			intent.putExtra("createTime", System.currentTimeMillis()/1000);
			intent.putExtra("cityId", cityId);
			intent.putExtra("budget", budget);
			intent.putExtra("description", description);
			sendBroadcast(intent);
            dismissNetLoadingDialog();
			finish();
		}
		
		@Override
		public void getPhoneCheckCodeSuccess() {
		}
		
		@Override
		public void getPhoneCheckCodeFailure(String errorMsg, int errorCode) {
			// The flag makes the next countdown tick stop and restore the button label. The tag
			// re-enables requests at once, without waiting for that tick.
			isGetSmsFailed = true;
			getCodeBtn.setTag(true);
			showToast(errorMsg);
		}
	};
	AddCarInfoBuyInterface addCarInfoBuyInterface;
	GetPhoneCheckCodeInterface getPhoneCheckCodeInterface;
	private void initData() {
		addCarInfoBuyInterface = new AddCarInfoBuyInterface(listener, this);
		getPhoneCheckCodeInterface = new GetPhoneCheckCodeInterface(listener, this);
	}
	private void initEvent() {
		backBtn.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		// The tag records whether a code may be requested now. onClick casts it to Boolean, so it
		// must be set before the first click.
		getCodeBtn.setTag(true);
		brandTxt.setOnClickListener(this);
		cityTxt.setOnClickListener(this);
		submitBtn1.setOnClickListener(this);
		submitBtn2.setOnClickListener(this);
	}
	
	/**
	 * Seconds left in the countdown, restarted at 60 by setCodeTime.
	 */
	int mGetSmsTime = 60;
	boolean isGetSmsFailed = false;

    /**
     * Disables the button through its tag and restarts the count at 60. After one second the
     * runnable decrements to 59 and shows "59秒", then reposts itself each second. When the count
     * reaches 0 (after 60 ticks), or a request failure has been flagged, it restores the label and
     * sets the tag back to true.
     */
    public void setCodeTime(){
    	getCodeBtn.setTag(false);
    	mGetSmsTime = 60;
    	// Drops any earlier countdown runnable so two countdowns never decrement the same counter.
    	timerHandler.removeCallbacksAndMessages(null);
    	timerHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mGetSmsTime--;
				if(mGetSmsTime != 0 && !isGetSmsFailed){
					getCodeBtn.setText(mGetSmsTime + "秒");
					timerHandler.postDelayed(this, 1000);
				}else{
					getCodeBtn.setText("获取验证码");
					getCodeBtn.setTag(true);
				}
			}
		}, 1000);
    }

	Handler timerHandler = new Handler();

	@Override
	protected void onDestroy() {
		// Pending ticks are removed so the runnable does not touch the button after the screen is
		// destroyed.
		timerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.activity_carbuy_submit1:
			case R.id.activity_carbuy_submit2:
				// Checks run in order: name, budget, then phone and code only when the profile
				// lacks a phone. The first failure shows a toast and breaks without sending
				// anything.
				String realName = nameTxt.getText().toString();
				if(TextUtils.isEmpty(realName)){
					showToast("请填写姓名");
					break;
				}
				try {
					// parseFloat throws on empty or non-numeric text such as "" or "abc", which
					// the catch reports. "12.5" parses to 12.5.
					budget = Float.parseFloat(budgetTxt.getText().toString());
				} catch (Exception e) {
					showToast("请输入正确的预算");
					break;
				}
				description = descriptionTxt.getText().toString();
				if (TextUtils.isEmpty(getUserInfo().getPhone())) {
					String phoneNum = phoneTxt.getText().toString();
					String code = codeTxt.getText().toString();
					if(TextUtils.isEmpty(phoneNum)){
						showToast("请填写手机号码");
						break;
					}
					if(TextUtils.isEmpty(code)){
						showToast("请填写验证码");
						break;
					}
					showNetLoadingDialog("正在努力提交...");
					// cityId, brandId, seriesId and modelId stay 0 until a selection returns, and
					// are sent as they are.
					addCarInfoBuyInterface.request(realName, cityId, budget, brandId, seriesId, modelId, description, phoneNum, code);
				}else{
					showNetLoadingDialog("正在努力提交...");
			    	addCarInfoBuyInterface.request(realName, cityId, budget, brandId, seriesId, modelId, description);
				}
				break;
			case R.id.activity_carbuy_get_code:
				// While a countdown runs the tag is false, so a click only performs the
				// phone-empty check.
				boolean canGetCode = (Boolean)v.getTag();
				String phone = phoneTxt.getText().toString();
				if(TextUtils.isEmpty(phone)){
					showToast("请填写手机号码");
					break;
				}
				if(canGetCode){
					//验证码显示秒数
					getPhoneCheckCodeInterface.request(phone);
					// Cleared before starting the countdown so a failure from an earlier request
					// does not end the new countdown on its first tick.
					isGetSmsFailed = false;
					setCodeTime();
				}
				break;
			case R.id.activity_carbuy_city:
				Intent intentCity = new Intent(this,SelectCityActivity.class);
				startActivityForResult(intentCity, REQUEST_SELECT_CITY);
				break;
			case R.id.activity_carbuy_brand:
				Intent intentBrand = new Intent(this,SelectBrandActivity.class);
				startActivityForResult(intentBrand, REQUEST_SELECT_CAR);
				break;
	
			default:
				break;
		}
	}
	/**
	 * Request codes for startActivityForResult.
	 */
	public static final int REQUEST_SELECT_CAR = 1;
	public static final int REQUEST_SELECT_CITY = 2;
	String brandName;
	String seriesName;
	String modelName;
	int cityId;
	int brandId;
	int seriesId;
	int modelId;
	String description;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are read, so a cancelled selection keeps the previous values.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
				case REQUEST_SELECT_CAR:
					brandName = data.getStringExtra("brand_name");
					seriesName = data.getStringExtra("chexi_name");
					modelName = data.getStringExtra("chexing_name");
					// The label joins series and model names with no separator, for example "A4" +
					// "2.0T" gives "A42.0T". The brand name is only used in the success broadcast.
					brandTxt.setText(seriesName+modelName);
					// Missing id extras fall back to 0.
					brandId = data.getIntExtra("brand_id", 0);
					seriesId = data.getIntExtra("chexi_id", 0);
					modelId = data.getIntExtra("chexing_id", 0);
					break;
				case REQUEST_SELECT_CITY:
					String city = data.getStringExtra("city_name");
					cityId = data.getIntExtra("city_id", 0);
					cityTxt.setText(city);
					break;
	
				default:
					break;
			}

		}
	}
}
