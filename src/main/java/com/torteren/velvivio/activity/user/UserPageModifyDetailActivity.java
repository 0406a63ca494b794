/*
 * Lets the user edit one profile field (name, phone, title or summary), picked by the "type"
 * intent extra, which shows the matching input prefilled from getUserInfo(). submit() checks the
 * input and sends it through UpdateUseInfoInterface. The value it captured is then copied into the
 * user info only in updateUserInfoSuccess, before the session cache is saved and the screen
 * closes. Changing the phone also needs an SMS code, whose request starts a 60-second countdown on
 * timerHandler. The shared HttpListener callbacks clear the isSubmitting and isGetSmsFailed flags
 * and the getCodeBtn tag that gate repeat requests.
 */
package com.torteren.velvivio.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.interfaces.GetPhoneCheckCodeInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.UpdateUseInfoInterface;

// 修改个人资料信息界面
public class UserPageModifyDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The TYPE_* values are also indices into titleArr, so their order must match that array, and
	 * type must stay within 0–3.
	 */
	public static final int TYPE_NAME = 0;
	public static final int TYPE_PHONE = 1;
	public static final int TYPE_TITLE = 2;
	public static final int TYPE_SUMMARY = 3;

	String[] titleArr = {
			"我的昵称",
			"我的手机",
			"我的Title",
			"我的个性签名"
	};

	ImageButton backBtn, submitBtn;
	TextView getCodeBtn, titleNav;
	EditText nameTxt, phoneTxt, codeTxt, titleTxt, summaryTxt;
	LinearLayout phoneContainer;
	int type;
	/**
	 * Set just before an update request is sent and cleared in both update callbacks, so a second
	 * tap on submit cannot send a duplicate request.
	 */
	boolean isSubmitting = false;
	Handler timerHandler = new Handler();
	/**
	 * Checked on every countdown tick; when a code request fails, the countdown ends at the next
	 * tick.
	 */
	boolean isGetSmsFailed = false;
	int mGetSmsTime = 60;
	/**
	 * Hold the values captured in submit(); updateUserInfoSuccess reads them back, so they must
	 * not change while a request is pending.
	 */
	String name, phone, code, title, summary;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_page_modify_detail);

		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending countdown runnable so it cannot touch getCodeBtn after the activity is
		// gone.
		timerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.back);
		titleNav = (TextView) findViewById(R.id.activity_user_page_modify_detail_title);
		submitBtn = (ImageButton) findViewById(R.id.activity_user_page_modify_detail_submit);
		nameTxt = (EditText) findViewById(R.id.activity_user_page_modify_detail_user_name);
		phoneTxt = (EditText) findViewById(R.id.activity_user_page_modify_detail_user_phone);
		codeTxt = (EditText) findViewById(R.id.activity_user_page_modify_detail_user_code);
		titleTxt = (EditText) findViewById(R.id.activity_user_page_modify_detail_user_title);
		summaryTxt = (EditText) findViewById(R.id.activity_user_page_modify_detail_user_summary);
		phoneContainer = (LinearLayout) findViewById(R.id.activity_user_page_modify_detail_user_phone_container);
		getCodeBtn = (TextView) findViewById(R.id.activity_user_page_modify_detail_user_get_code);
		// The tag is a Boolean meaning "a code may be requested now"; onClick casts it, so it must
		// be set before any click.
		getCodeBtn.setTag(true);
	}

	private void initData() {
		// 初始化网络交互
		updateUseInfoInterface = new UpdateUseInfoInterface(listener, this);

		// A missing extra falls back to TYPE_NAME.
		type = getIntent().getIntExtra("type", TYPE_NAME);
		// 根据类型展示输入框
		switch (type) {
		case TYPE_NAME:
			nameTxt.setVisibility(View.VISIBLE);
			nameTxt.setText(getUserInfo().getName());
			// Moves the cursor to the end of the prefilled text.
			nameTxt.setSelection(nameTxt.getText().length());
			break;
		case TYPE_PHONE:
			phoneContainer.setVisibility(View.VISIBLE);
			phoneTxt.setText(getUserInfo().getPhone());
			phoneTxt.setSelection(phoneTxt.getText().length());
			break;
		case TYPE_TITLE:
			titleTxt.setVisibility(View.VISIBLE);
			titleTxt.setText(getUserInfo().getTitle());
			titleTxt.setSelection(titleTxt.getText().length());
			break;
		case TYPE_SUMMARY:
			summaryTxt.setVisibility(View.VISIBLE);
			summaryTxt.setText(getUserInfo().getSummary());
			summaryTxt.setSelection(summaryTxt.getText().length());
			break;
		}

		titleNav.setText(titleArr[type]);
	}

	private void initEvent() {
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
	}

	public void setCodeTime() {
		// Cancels any running countdown first, so two runnables never decrement mGetSmsTime at
		// once. The button then shows 59秒 after one second and resets after 60 ticks, when the
		// count reaches 0.
		timerHandler.removeCallbacksAndMessages(null);
		getCodeBtn.setTag(false);
		mGetSmsTime = 60;
		timerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mGetSmsTime--;
				if (mGetSmsTime == 0 || isGetSmsFailed) {
					getCodeBtn.setText("获取验证码");
					getCodeBtn.setTag(true);
				} else {
					getCodeBtn
							.setText(mGetSmsTime + "秒");
					timerHandler.postDelayed(this, 1000);
				}
			}
		}, 1000);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.activity_user_page_modify_detail_submit:
			submit();
			break;
		case R.id.activity_user_page_modify_detail_user_get_code:
			// The tag is read only after both phone checks pass; while a countdown runs it is
			// false and the click does nothing.
			boolean canGetCode = (Boolean) v.getTag();
			String phone = phoneTxt.getText().toString();
			if(TextUtils.isEmpty(phone)){
				showToast("请填写手机号码");
				break;
			}
			// Compared against the stored phone, which must be non-null here; submit() repeats the
			// same check.
			if(getUserInfo().getPhone().equals(phone)){
				showToast("您已经绑定该手机号");
				break;
			}

			if (canGetCode) {
				// Created on the first code request and reused afterwards.
				if (getPhoneCheckCodeInterface == null) {
					getPhoneCheckCodeInterface = new GetPhoneCheckCodeInterface(listener, this);
				}
				getPhoneCheckCodeInterface.request(phone);
				// Cleared before the new countdown, so an earlier failure does not stop it on the
				// first tick.
				isGetSmsFailed = false;
				setCodeTime();
			}

			break;
		}
	}

	// 提交修改
	private void submit() {
		// Ignores taps while an update is in flight.
		if (isSubmitting) {
			return;
		}
		// Each case puts only its own key. A failed check breaks before isSubmitting is set, so
		// the user can fix the input and submit again.
		RequestParams params = new RequestParams();
		switch (type) {
		case TYPE_NAME:
			name = nameTxt.getText().toString();
			if (TextUtils.isEmpty(name)) {
				showToast("请填写用户名");
				break;
			}
			params.put("user_name", name);

			isSubmitting = true;
			showNetLoadingDialog("正在努力提交");
			updateUseInfoInterface.request(params);

			break;
		case TYPE_PHONE:
			phone = phoneTxt.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				showToast("请填写手机号");
				break;

			}
			if(getUserInfo().getPhone().equals(phone)){
				showToast("您已经绑定该手机号");
				break;
			}

			code = codeTxt.getText().toString();

			if (TextUtils.isEmpty(code)) {
				showToast("请填写验证码");
				break;
			}

			params.put("phone", phone);
			params.put("code", code);

			isSubmitting = true;
			showNetLoadingDialog("正在努力提交");
			updateUseInfoInterface.request(params);

			break;
		case TYPE_TITLE:
			title = titleTxt.getText().toString();
			if (TextUtils.isEmpty(title)) {
				showToast("内容不能为空");
				break;
			}
			params.put("title", title);

			isSubmitting = true;
			showNetLoadingDialog("正在努力提交");
			updateUseInfoInterface.request(params);

			break;
		case TYPE_SUMMARY:
			summary = summaryTxt.getText().toString();
			if (TextUtils.isEmpty(summary)) {
				showToast("内容不能为空");
				break;
			}
			params.put("summary", summary);

			isSubmitting = true;
			showNetLoadingDialog("正在努力提交");
			updateUseInfoInterface.request(params);

			break;
		}
	}

	UpdateUseInfoInterface updateUseInfoInterface;
	GetPhoneCheckCodeInterface getPhoneCheckCodeInterface;
	/**
	 * One listener serves both network interfaces.
	 */
	HttpListener listener = new HttpListener() {
		@Override
		public void getPhoneCheckCodeSuccess() {
		} // 获取验证码成功

		@Override public void getPhoneCheckCodeFailure(String errorMsg, int errorCode) {
			isGetSmsFailed = true;
			// Re-enables the code button at once; the running countdown sees isGetSmsFailed on its
			// next tick and restores the label.
			getCodeBtn.setTag(true);
			showToast(errorMsg);
		} // 获取验证码失败

		@Override
		public void updateUserInfoSuccess() {
			dismissNetLoadingDialog();
			isSubmitting = false;
			// Copies only the field for this screen's type into the user info; saveUserInfoToCache
			// then stores the updated object.
			switch (type) {
			case TYPE_NAME:
				getUserInfo().setName(name);
				break;
			case TYPE_PHONE:
				getUserInfo().setPhone(phone);
				break;
			case TYPE_TITLE:
				getUserInfo().setTitle(title);
				break;
			case TYPE_SUMMARY:
				getUserInfo().setSummary(summary);
				break;
			}
			showToast("修改成功！");
			getUserSession().saveUserInfoToCache(UserPageModifyDetailActivity.this);
			finish();
		} // 修改成功

		@Override
		public void updateUserInfoFailure(String errorMsg, int errorCode) {
			dismissNetLoadingDialog();
			// Clearing the flag lets the user retry after the error toast.
			isSubmitting = false;
			showToast(errorMsg);
		} // 修改失败
	};
}
