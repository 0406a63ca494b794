/*
 * Asks the user to fill in their profile. The OK button records an analytics event and opens the
 * profile editing screen, while the cancel button just closes. However the dialog closes, by
 * cancel or by dismiss, the host activity finishes, so this dialog is the last step of that
 * activity.
 */
package com.torteren.velvivio.views.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.user.UserPageModifyActivity;
import com.torteren.velvivio.utils.PublicUtils;

public class AddInfoDialog extends Dialog implements android.view.View.OnClickListener{
	TextView okBtn;
	TextView cancelBtn;
	BaseActivity activity;
	public AddInfoDialog(BaseActivity activity,int theme) {
		super(activity, theme);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_info);
		initView();
		initEvent();
	}
	private void initView(){
		okBtn = (TextView) findViewById(R.id.dialog_add_info_ok);
		cancelBtn = (TextView) findViewById(R.id.dialog_add_info_cancel);
	}
	private void initEvent(){
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				activity.finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_add_info_ok:
			PublicUtils.onEvent(activity, "Slidebar_To_Myinformation");
			// The editor is started from the host activity before dismiss, which then finishes
			// that host through the dismiss listener.
			activity.startActivity(new Intent(activity,UserPageModifyActivity.class));
			dismiss();
			break;
		case R.id.dialog_add_info_cancel:
			dismiss();
			break;
		}
		
	}
}
