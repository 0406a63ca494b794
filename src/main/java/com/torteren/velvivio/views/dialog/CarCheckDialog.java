/*
 * Shows a message about a car check together with the phone number from the user info. The phone
 * button calls that number through the host activity.
 */
package com.torteren.velvivio.views.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.web.entity.UserInfo;

public class CarCheckDialog extends Dialog implements android.view.View.OnClickListener{
	TextView tipTxt;
	TextView phone;
	ImageButton phoneBtn;
	BaseActivity activity;
	UserInfo userInfo;
	String msg;
	public CarCheckDialog(BaseActivity activity,int theme,UserInfo userInfo,String msg) {
		super(activity, theme);
		this.activity = activity;
		this.userInfo = userInfo;
		this.msg = msg;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_car_check);
		initView();
		initData();
		initEvent();
	}
	private void initView(){
		tipTxt = (TextView) findViewById(R.id.dialog_car_check_txt1);
		phone = (TextView) findViewById(R.id.dialog_car_check_phone);
		phoneBtn = (ImageButton) findViewById(R.id.dialog_car_check_phone_btn);
	}
	private void initData() {
		// Puts each question or clause on its own line. A full-width question mark becomes an
		// ASCII one followed by a newline, and a full-width semicolon stays but gains a newline,
		// so "A？B；C" shows as three lines.
		String newMsg = msg.replace("？", "?\n");
		newMsg = newMsg.replace("；", "；\n");
		tipTxt.setText(newMsg);
		phone.setText(userInfo.getPhone400());
	}
	private void initEvent(){
		phoneBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_car_check_phone_btn:
			activity.callPhone400(userInfo.getName(), userInfo.getPhone400());
			break;
		}
	}
}
