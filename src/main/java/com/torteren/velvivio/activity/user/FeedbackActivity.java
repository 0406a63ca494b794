/*
 * Lets the user type feedback and send it with either the navigation-bar button or the enter
 * button. Empty input only shows a toast. Otherwise a loading dialog appears and a new
 * FeedbackInterface sends the text, reporting back to listener. Success closes the dialog,
 * confirms with a toast and finishes the screen; failure closes the dialog and shows the error,
 * leaving the text in place for another try.
 */
package com.torteren.velvivio.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.web.interfaces.FeedbackInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;

//意见反馈界面
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	ImageButton mBackButton, mNextBtn;
	Button mEnter;
	TextView mNavigationTitel;
	EditText content;
	FeedbackInterface fInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		initView();
		initEvent();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mNavigationTitel = (TextView) findViewById(R.id.layout_navigation_bar_text);
		mNavigationTitel.setText(getText(R.string.user_feedback));
		mNextBtn = (ImageButton) findViewById(R.id.layout_navigation_bar_next);
		mNextBtn.setImageResource(R.drawable.btn_submit);
		mBackButton = (ImageButton) findViewById(R.id.layout_navigation_bar_back);

		content = (EditText) findViewById(R.id.activity_feedback_content);
		mEnter = (Button) findViewById(R.id.activity_feedback_enter);
	}

	/**
	 * 注册点击监听
	 */
	private void initEvent() {
		mBackButton.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mEnter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_navigation_bar_next:
		// Both submit buttons share this path.
		case R.id.activity_feedback_enter:
			String contentStr = content.getText().toString();
			// TextUtils.isEmpty is true only for zero length, so text made only of spaces is still
			// sent.
			if (TextUtils.isEmpty(contentStr)) {
				showToast("内容不能为空");
				break;
			}
			this.showNetLoadingDialog("正在提交");
			// A new interface object is made for each submit, bound to the listener field.
			fInterface = new FeedbackInterface(listener, this);
			fInterface.request(contentStr);
			break;
		case R.id.layout_navigation_bar_back:
			FeedbackActivity.this.finish();
		}
	}

	HttpListener listener = new HttpListener() {
		@Override
		public void feedbackSuccess() {
			FeedbackActivity.this.dismissNetLoadingDialog();
			FeedbackActivity.this.showToast("反馈意见已经成功提交");
			FeedbackActivity.this.finish();
		}

		@Override
		public void feedbackFailure(String erroMsg) {
			FeedbackActivity.this.dismissNetLoadingDialog();
			FeedbackActivity.this.showToast(erroMsg);
		}
	};
}
