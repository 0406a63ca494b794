/*
 * Lets the user enter an invite code and send it through BindInviteCodeInterface, whose replies
 * come back through the HttpListener field. On success it broadcasts the code, shows a toast and
 * closes. On failure it shows the server message and restores the button label.
 */
package com.torteren.velvivio.views.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.web.interfaces.BindInviteCodeInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

/**
 * 绑定邀请码的对话框
 */
public class BindInviteCodeDialog extends Dialog implements android.view.View.OnClickListener{
	ImageButton backBtn;
	EditText codeTxt;
	TextView submitBtn;
	BaseActivity activity;
	BindInviteCodeInterface bindInviteCodeInterface;
	public BindInviteCodeDialog(BaseActivity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
	}
	HttpListener listener = new HttpListener() {
		
		@Override
		public void bindInviteCodeSuccess() {
			Intent intent = new Intent();
			intent.setAction("msg_bind_invite_code_success");
			// The code is read from the field when the reply arrives, not when the request was
			// sent.
			intent.putExtra("inviteCode", codeTxt.getText().toString());
			activity.sendBroadcast(intent);
			activity.showToast("绑定成功");
			dismiss();
		}
		
		@Override
		public void bindInviteCodeFailure(String msg, int code) {
			activity.showToast(msg);
			submitBtn.setText("提交");
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bind_invite_code);
		initView();
		initEvent();
	}
	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.dialog_bind_invite_code_back);
		codeTxt = (EditText) findViewById(R.id.dialog_bind_invite_code_description);
		submitBtn = (TextView) findViewById(R.id.dialog_bind_invite_code_ok);
	}
	private void initEvent() {
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_bind_invite_code_back:
			dismiss();
			break;
		case R.id.dialog_bind_invite_code_ok:
			String code = codeTxt.getText().toString();
			// An empty code does nothing, and the user sees no message.
			if (!TextUtils.isEmpty(code)) {
				if (bindInviteCodeInterface == null) {
					// Created on the first submit and reused for later ones.
					bindInviteCodeInterface =  new BindInviteCodeInterface(listener, activity);
				}
				bindInviteCodeInterface.request(code);
				// The label marks the request as pending until the listener resets it on failure,
				// or the dialog closes on success.
				submitBtn.setText("提交中...");
			}
			break;
		}
		
	}
}
