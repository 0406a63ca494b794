/*
 * Resets a forgotten password: the user asks for an SMS code for a phone number, then submits
 * phone, code and new password. It reuses the registration layout and its view ids, changing only
 * the title text. The code request (CheckPhoneInterface) and the reset request
 * (UserRememberPasswrodInterface) share one HttpListener. That listener closes the loading dialog,
 * runs the 60-second countdown on the get-code button through timerHandler, and on reset success
 * shows a toast and closes the screen. The click handler resets mGetSmsTime and the countdown
 * runnable lowers it.
 */
package com.torteren.velvivio.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.web.interfaces.CheckPhoneInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.UserRememberPasswrodInterface;

/**
 * 找回密码
 *
 */

public class RememberPasswordActivity extends BaseActivity {

    /**
     * The layout must be set before initView finds views in it, and initEvent needs those views
     * already bound.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_register );
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending countdown tick so none runs after the activity is destroyed.
        timerHandler.removeCallbacksAndMessages( null );
        super.onDestroy();
    }

    ImageButton      mBackButton;

    TextView         mNavigationTitle;

    ImageButton      mNextBtn;

    /**
     * Uses the same ids as the registration screen. Only the title differs, and mPassword here
     * holds the new password.
     */
    private void initView() {
        mNavigationTitle = (TextView) findViewById( R.id.layout_navigation_bar_text );
        mNavigationTitle.setText( getText( R.string.remember_passwrod ) );

        mNextBtn = (ImageButton) findViewById( R.id.layout_navigation_bar_next );
        mNextBtn.setImageResource( R.drawable.btn_submit );

        mBackButton = (ImageButton) findViewById( R.id.layout_navigation_bar_back );

        mPhone = (EditText) findViewById( R.id.activity_register_phone );

        mCode = (EditText) findViewById( R.id.activity_register_code );

        mPassword = (EditText) findViewById( R.id.activity_register_password );

        mFinish = (Button) findViewById( R.id.dialog_appearance_check_enter );

        mGetCode = (Button) findViewById( R.id.activity_register_get_code );
    }

    EditText   mPhone;

    EditText   mCode;

    EditText   mPassword;

    Button     mFinish;

    Button     mGetCode;

    /**
     * Countdown seconds: the get-code click sets 60 and each tick of the runnable in
     * getCodeSuccess lowers it by one.
     */
    private int mGetSmsTime = 60;

    /**
     * One listener handles all four controls and dispatches on the view id.
     */
    private void initEvent() {
        mBackButton.setOnClickListener( clickListener );
        mNextBtn.setOnClickListener( clickListener );
        mFinish.setOnClickListener( clickListener );
        mGetCode.setOnClickListener( clickListener );
    }

    // 用户点击
    View.OnClickListener clickListener = new View.OnClickListener() {

                                      @Override
                                      public void onClick( View v ) {
                                          switch ( v.getId() ) {
                                          case R.id.layout_navigation_bar_back:
                                              finish();
                                              break;
                                          case R.id.layout_navigation_bar_next:// 提交修改密码数据
                                          // Submit is reached from either the navigation button or
                                          // mFinish.
                                          case R.id.dialog_appearance_check_enter:
                                              // Checking stops at the first failure. The phone
                                              // text must be exactly 11 characters, and then the
                                              // code and the password must each be non-empty.
                                              if ( mPhone.length() != 11 ) {
                                                  showToast( "请输入正确的手机号" );
                                              } else if ( TextUtils.isEmpty( mCode.getText() ) ) {
                                                  showToast( "请输入验证码" );
                                              } else if ( TextUtils.isEmpty( mPassword.getText() ) ) {
                                                  showToast( "请输入密码" );
                                              } else {
                                                  showNetLoadingDialog( getResources().getString(
                                                          R.string.network_submit ) );

                                                  UserRememberPasswrodInterface resetPasswordInterface = new UserRememberPasswrodInterface(
                                                          listener, RememberPasswordActivity.this );

                                                  // Arguments follow phone, password, code order, the
                                                  // same as the registration request.
                                                  resetPasswordInterface.request( mPhone.getText().toString(),
                                                          mPassword.getText().toString(),
                                                          mCode.getText().toString() );
                                              }
                                              break;
                                          case R.id.activity_register_get_code:// 获取验证码

                                              // A code is only requested once the phone text has
                                              // exactly 11 characters.
                                              if ( mPhone.length() != 11 ) {
                                                  showToast( "请输入正确的手机号" );
                                              } else {
                                                  HideInput();// 隐藏键盘

                                                  showNetLoadingDialog( getResources().getString(
                                                          R.string.net_get ) );

                                                  // Must be reset before each request. A finished
                                                  // countdown leaves it at 0, and starting from 0 the
                                                  // first tick would give -1, so the countdown would
                                                  // never end.
                                                  mGetSmsTime = 60;

                                                  CheckPhone();
                                              }

                                              break;
                                          default:
                                              break;

                                          }

                                      }
                                  };

    /**
     * Requests an SMS code for the current phone text, with listener as the callback target.
     */
    private void CheckPhone() {
        CheckPhoneInterface api = new CheckPhoneInterface( listener, this );

        api.request( mPhone.getText().toString() );
    }

    /**
     * Built along with the activity on the main thread, so the countdown runnables run there and
     * can update views.
     */
    Handler       timerHandler = new Handler();
    // 数据回调
    HttpListener  listener     = new HttpListener() {



                                   @Override
                                   public void getCodeSuccess() {
                                       dismissNetLoadingDialog();
                                       // 倒计时
                                       mGetCode.setText( mGetSmsTime + "秒" );

                                       mGetCode.setEnabled( false );

                                       timerHandler.postDelayed( new Runnable() {

                                           @Override
                                           public void run() {
                                               mGetSmsTime--;
                                               if ( mGetSmsTime == 0 ) {
                                                   mGetCode.setEnabled( true );
                                                   mGetCode.setText( "获取验证码" );
                                               } else {
                                                   mGetCode.setText( mGetSmsTime + "秒" );
                                                   timerHandler.postDelayed( this, 1000 );
                                               }
                                           }
                                       }, 1000 );
                                   }



                                   @Override
                                   public void getCodeFailure( String msg, int status ) {
                                       dismissNetLoadingDialog();
                                       // Statuses 110, 111 and 114 get specific feedback, and any
                                       // other value shows a network error toast. msg is not used
                                       // here.
                                       switch ( status ) {
                                       case 110:
                                           showToast( "频繁获取验证码，请稍后重试" );
                                           break;
                                       case 111:
                                           showToast( "获取验证码失败，请重试" );
                                           break;
                                       case 114:// 手机号重复
                                           // The retry button clears and refocuses the phone
                                           // field; the close button only dismisses the dialog.
                                           AlertDialog.Builder builder = new AlertDialog.Builder( RememberPasswordActivity.this )
                                                   .setMessage( "手机号已被注册，请重新输入手机号" );
                                           builder.setPositiveButton( "重试", new DialogInterface.OnClickListener() {

                                               @Override
                                               public void onClick( DialogInterface dialog, int which ) {
                                                   mPhone.setText( "" );
                                                   mPhone.requestFocus();
                                               }
                                           } );
                                           builder.setNegativeButton( "关闭", new DialogInterface.OnClickListener() {

                                               @Override
                                               public void onClick( DialogInterface dialog, int which ) {
                                               }
                                           } );
                                           builder.create();
                                           builder.show();
                                           break;
                                       default:
                                           showToast( "网络错误，请重试" );
                                           break;
                                       }
                                   }



                                   @Override
                                   public void passwrodSuccess() {
                                       // Tells the user to log in with the new password, then
                                       // finishes this activity.
                                       showToast( "修改密码成功，请登录" );
                                       finish();
                                   }



                                   @Override
                                   public void passwrodFailure( String msg, int status ) {
                                       // Unlike the code-failure path, this shows the server's msg
                                       // text directly.
                                       dismissNetLoadingDialog();
                                       showToast( msg );
                                   }
                               };

    /**
     * Hides the keyboard for both text fields before the code request shows its loading dialog.
     */
    private void HideInput() {
        InputMethodManager manager = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );

        manager.hideSoftInputFromWindow( mPhone.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS );
        manager.hideSoftInputFromWindow( mCode.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS );
    }

}
