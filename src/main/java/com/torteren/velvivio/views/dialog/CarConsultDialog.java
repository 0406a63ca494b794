/*
 * Collects a consultation about a car and sends it through ConsultInterface. Users with no phone
 * number in their info must also enter a phone and an SMS code, which they request through
 * GetPhoneCheckCodeInterface. A 60-second countdown on the code button blocks repeat requests
 * until it runs out or the request fails. Both requests report to the shared HttpListener, and a
 * successful submit broadcasts an action chosen by from_type.
 */
package com.torteren.velvivio.views.dialog;

import android.app.Dialog;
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
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.ConsultInterface;
import com.torteren.velvivio.web.interfaces.GetPhoneCheckCodeInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

/** 咨询弹出的对话框 */
public class CarConsultDialog extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * Passed as from_type. FROM_CAR_DETAIL selects the car detail broadcast action, and any other
	 * value selects the consult one.
	 */
	public static final int FROM_CAR_DETAIL = 1;
	public static final int FROM_CONSULT = 2;
	ImageButton backBtn;
	EditText descriptionTxt;
	View phoneContainer;
	EditText phoneTxt;
	EditText codeTxt;
	TextView getCodeBtn;
	BaseActivity activity;
	TextView ok;
	CarInfo carInfo;
	UserInfo userInfo;
	GetPhoneCheckCodeInterface getPhoneCheckCodeInterface;
	ConsultInterface consultInterface;
	int from_type;
	public CarConsultDialog(BaseActivity activity, int theme,
			CarInfo carInfo, UserInfo userInfo,int from_type) {
		super(activity, theme);
		this.activity = activity;
		this.carInfo = carInfo;
		this.userInfo = userInfo;
		this.from_type = from_type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_consult);
		initView();
		initEvent();
	}

	private void initView() {
		ok = (TextView) findViewById(R.id.dialog_consult_ok);
		backBtn = (ImageButton) findViewById(R.id.dialog_consult_back);
		phoneContainer = findViewById(R.id.dialog_consult_phone_container);
		descriptionTxt = (EditText) findViewById(R.id.dialog_consult_description);
		phoneTxt = (EditText) findViewById(R.id.dialog_consult_phone);
		codeTxt = (EditText) findViewById(R.id.dialog_consult_code);
		ok.setText("确认");
		// 用户没有手机号时才需要填写手机号和验证码
		if (TextUtils.isEmpty(userInfo.getPhone())) {
			phoneContainer.setVisibility(View.VISIBLE);
		} else {
			phoneContainer.setVisibility(View.GONE);
		}
		getCodeBtn = (TextView) findViewById(R.id.dialog_consult_get_code);
		// The tag acts as the button's flag for code requests: true lets a tap send one, and false
		// blocks it while the countdown runs.
		getCodeBtn.setTag(true);
	}

	private void initEvent() {
		backBtn.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	HttpListener listener = new HttpListener() {
		
		@Override
		public void getPhoneCheckCodeSuccess() {
		}
		
		@Override
		public void getPhoneCheckCodeFailure(String msg, int code) {
			// Setting the flag makes the next countdown tick stop and reset the label. The tag is
			// set back at once so the user can retry without waiting for that tick.
			isGetSmsFailed = true;
			getCodeBtn.setTag(true);
			activity.showToast(msg);
		}
		
		@Override
		public void consultAddSuccess() {
			dismiss();
			activity.showToast("提交成功");
			Intent intent = new Intent();
			intent.setAction(from_type == FROM_CAR_DETAIL?"msg_consult_success_from_car_detail":"msg_consult_success_from_consult");
			activity.sendBroadcast(intent);
		}
		
		@Override
		public void consultAddFailure(String msg, int code) {
			ok.setText("确认");
			activity.showToast(msg);
		}

		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_consult_back:
			dismiss();
			break;
		case R.id.dialog_consult_get_code:
			boolean canGetCode = (Boolean) v.getTag();
			String phoneNum = phoneTxt.getText().toString();
			// The phone check comes before the tag check, so an empty number is reported even
			// during the countdown.
			if (TextUtils.isEmpty(phoneNum)) {
				activity.showToast("请填写手机号码");
				break;
			}
			if (canGetCode) {
				if (getPhoneCheckCodeInterface == null) {
					getPhoneCheckCodeInterface = new GetPhoneCheckCodeInterface(
							listener, activity);
				}
				getPhoneCheckCodeInterface.request(phoneNum);
				// Cleared before starting the countdown so a failure from an earlier request does
				// not stop the new one.
				isGetSmsFailed = false;
				setCodeTime();
			}
			break;
		case R.id.dialog_consult_ok:
			String description = descriptionTxt.getText().toString();
			if (TextUtils.isEmpty(description)) {
				activity.showToast("请填写咨询内容");
				break;
			}
			if (consultInterface == null) {
				consultInterface = new ConsultInterface(listener, activity);
			}
			// Fields are checked in the order description, phone, code. The first empty one is
			// reported and nothing is sent.
			if (phoneContainer.getVisibility() == View.VISIBLE) {
				String phone = phoneTxt.getText().toString();
				String code = codeTxt.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					activity.showToast("请填写手机号码");
					break;
				}else if (TextUtils.isEmpty(code)) {
					activity.showToast("请填写验证码");
					break;
				}
				ok.setText("正在努力提交...");
				consultInterface.requestAdd(carInfo.getId(), userInfo.getName(),
						description, phone, code);
			} else {
				ok.setText("正在努力提交...");
				// Without the phone section, only the car id, user name and description are sent.
				consultInterface.requestAdd(carInfo.getId(), userInfo.getName(),
						description);
			}
			break;
		}
	}

	/* ===========获取验证码相关代码 ============ */
	Handler timerHandler = new Handler();

	boolean isGetSmsFailed = false;
	int mGetSmsTime = 60;

	public void setCodeTime() {
		// Dropping pending callbacks first keeps a restart from running two countdowns at once.
		timerHandler.removeCallbacksAndMessages(null);
		getCodeBtn.setTag(false);
		mGetSmsTime = 60;
		timerHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The first tick, one second after the start, shows 59. The 60th tick reaches 0
				// and restores the label and tag, so the button stays blocked for about 60
				// seconds.
				mGetSmsTime--;
				if (mGetSmsTime != 0&&!isGetSmsFailed) {
					getCodeBtn.setText(mGetSmsTime + "秒");
					timerHandler.postDelayed(this, 1000L);
				} else {
					getCodeBtn.setText("获取验证码");
					getCodeBtn.setTag(true);
				}
			}
		}, 1000L);
	}

}
