/*
 * A login form. Enter reads the account and password, picks mobile or account login by matching
 * the whole account against GlobalConfig.MOBILE_REG, and sends the request through LoginInterface
 * with httpListener. On success, the token and user are stored in the application, the button is
 * restored, the dialog closes, and the optional LoginDialogSuccess is called. On failure, the
 * error is toasted and the button is re-enabled. Register opens its activity and closes the
 * dialog; remember-password opens its activity and leaves the dialog open.
 */
package com.torteren.velvivio.views.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.activity.user.RegisterActivity;
import com.torteren.velvivio.activity.user.RememberPasswordActivity;
import com.torteren.velvivio.config.GlobalConfig;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.LoginInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginDialog extends Dialog {
    private Button mEnter;
    private EditText mAcc;
    private EditText mPassword;
    private ImageButton mCancel;
    private TextView mRegister;
    private TextView mRememberPassword;
    private BaseActivity mActivity;
    /**
     * This stays null when the two-argument constructor is used, and the success callback is then
     * skipped.
     */
    private LoginDialogSuccess mLoginDialogSuccess;

    public interface LoginDialogSuccess {
        void onLoginDialogSuccess();
    }


    /**
     * The listener is created with the object, but the views it uses are bound only in onCreate.
     * It is attached there too, so clicks arrive only after the views exist.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_login_cancel:
                    dismiss();
                    break;
                case R.id.dialog_login_register:
                    mActivity.startActivity(new Intent(mActivity, RegisterActivity.class));
                    dismiss();
                    break;
                case R.id.dialog_login_remember_password:
                    mActivity.startActivity(new Intent(mActivity, RememberPasswordActivity.class));
                    break;
                case R.id.dialog_login_enter:
                    // The button stays disabled until one of the two login callbacks re-enables
                    // it, which blocks repeat taps while a request is pending.
                    mEnter.setText("登录中...");
                    mEnter.setEnabled(false);
                    String userName = mAcc.getText().toString();
                    String password = mPassword.getText().toString();
                    LoginInterface loginInterface = new LoginInterface(httpListener, mActivity);
                    // The pattern is compiled on every tap. matches() requires the whole account
                    // string to fit the pattern, not just a part of it.
                    Pattern pattern = Pattern.compile(GlobalConfig.MOBILE_REG);
                    Matcher matcher = pattern.matcher(userName);
                    if (matcher.matches()) {
                        loginInterface.mobileLogin(userName, password);
                    } else {
                        loginInterface.accLogin(userName, password);
                    }
                    break;
            }
        }
    };
    public HttpListener httpListener = new HttpListener() {

        @Override
        public void loginSuccess(UserInfo userInfo, String token) {
            // The login is stored before the dismiss and the callback, so the callback already
            // sees the logged-in state.
            mActivity.getApp().login(token, userInfo);
            mEnter.setText("登录");
            mEnter.setEnabled(true);
            dismiss();
            if (mLoginDialogSuccess != null) {
                mLoginDialogSuccess.onLoginDialogSuccess();
            }
        }

        @Override
        public void loginFailure(String errorMsg, int errorCode) {
            Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
            mEnter.setText("登   录");
            mEnter.setEnabled(true);
        }
    };

    public LoginDialog(BaseActivity context, int theme, LoginDialogSuccess loginDialogSuccess) {
        super(context, theme);
        this.mActivity = context;
        this.mLoginDialogSuccess = loginDialogSuccess;
    }

    public LoginDialog(BaseActivity context, int theme) {
        super(context, theme);
        this.mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);
        mEnter = (Button) this.findViewById(R.id.dialog_login_enter);
        mAcc = (EditText) this.findViewById(R.id.dialog_login_account);
        mPassword = (EditText) this.findViewById(R.id.dialog_login_password);
        mCancel = (ImageButton) this.findViewById(R.id.dialog_login_cancel);
        mRegister = (TextView) this.findViewById(R.id.dialog_login_register);
        mRememberPassword = (TextView) this.findViewById(R.id.dialog_login_remember_password);
        mCancel.setOnClickListener(clickListener);
        mEnter.setOnClickListener(clickListener);
        mRegister.setOnClickListener(clickListener);
        mRememberPassword.setOnClickListener(clickListener);
    }

}
