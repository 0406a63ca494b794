/*
 * Collects a merchant sign-up application (company, contact name, phone and city) and sends it
 * through UserIntoBizInterface. The city is picked in SelectCityActivity, started for a result.
 * onActivityResult writes the returned name into cityTxt and the id into cityId. Submit checks the
 * fields and shows a loading dialog before the request. The listener closes the dialog and then
 * either finishes with a success toast or shows the server's error.
 */
package com.torteren.velvivio.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.addcar.SelectCityActivity;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.UserIntoBizInterface;

/**
 * 商家入驻
 *
 */
public class UserIntoBizActivity extends BaseActivity implements OnClickListener{
	
	
	
	ImageButton backBtn;
	EditText companyTxt;
	EditText nameTxt;
	EditText phoneTxt;
	TextView cityTxt;
	TextView directionsTxt;
	TextView submitBtn;
	/**
	 * The city id stays 0 until a city is picked. Submit checks only cityTxt's text and sends
	 * whatever id onActivityResult stored.
	 */
	int cityId;
	
	UserIntoBizInterface userIntoBizInterface;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_into_biz);
		
		initView();
		initData();
		initEvent();
		
	}
	
	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.activity_into_biz_back);
		nameTxt = (EditText) findViewById(R.id.activity_into_biz_name);
		phoneTxt = (EditText) findViewById(R.id.activity_into_biz_phone);
		companyTxt = (EditText) findViewById(R.id.activity_into_biz_company);
		cityTxt = (TextView) findViewById(R.id.activity_into_biz_city);
		directionsTxt = (TextView) findViewById(R.id.activity_into_biz_directions);
		submitBtn = (TextView) findViewById(R.id.activity_into_biz_submit);
		
	}
	
	private void initEvent() {
		backBtn.setOnClickListener(this);
		cityTxt.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		
	}
	
	private void initData() {
		// The listener field is set by its initializer before onCreate runs, so it is ready to
		// pass here.
		userIntoBizInterface = new UserIntoBizInterface(listener, this);
		
		// The sign-up explanation text comes from the app config's car tips.
		directionsTxt.setText(getApp().getConfigObj().getCar_tip().getCooperation_tip());
		
	}
	
	HttpListener listener = new HttpListener() {

		@Override
		public void userIntoBizSuccess() {
			dismissNetLoadingDialog();
			showToast("您的商家入驻申请已经提交，请耐心等待客服人员联系您");
			finish();
			
		}

		@Override
		public void userIntoBizFailure(String errorMsg, int code) {
			dismissNetLoadingDialog();
			showToast(errorMsg);
			
		}
		
	};

	@Override
	public void onClick(View v) {
		
		Intent intent;
		
		switch (v.getId()) {
		case R.id.activity_into_biz_back:
			finish();
			break;
			
		case R.id.activity_into_biz_city:
			intent = new Intent(this, SelectCityActivity.class);
			startActivityForResult(intent, RESULT_SELECT_CITY);
			break;
			
		case R.id.activity_into_biz_submit:
			// The fields are checked in the order company, contact, phone, city. The first empty
			// one shows its toast, and break skips the request.
			String companyName = companyTxt.getText().toString();
			if (TextUtils.isEmpty(companyName)) {
				showToast("请填写公司名称");
				break;
			}
			String realName = nameTxt.getText().toString();
			if (TextUtils.isEmpty(realName)) {
				showToast("请填写联系人");
				break;
			}
			String phone = phoneTxt.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				showToast("请填写联系电话");
				break;
			}
			String cityName = cityTxt.getText().toString();
			if (TextUtils.isEmpty(cityName)) {
				showToast("请填写城市");
				break;
			}
			// The dialog stays open until a listener callback dismisses it on success or failure.
			showNetLoadingDialog("正在努力提交...");
			userIntoBizInterface.request(companyName, realName, phone, cityId);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * This request code tells the city picker's result apart in onActivityResult.
	 */
	public static final int RESULT_SELECT_CITY = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker returns something other than RESULT_OK, so the earlier city and id
		// stay unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_SELECT_CITY:
				String city = data.getStringExtra("city_name");
				// If the "city_id" extra is missing, the id falls back to 0.
				cityId = data.getIntExtra("city_id", 0);
				cityTxt.setText(city);
				break;

			default:
				break;
			}
			
		}
		
	}

}
