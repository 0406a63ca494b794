/*
 * Drives phone-number registration: the user asks for an SMS code, then submits phone, code and
 * password. One click listener checks the fields and starts either a CheckPhoneInterface or a
 * UserRegisterInterface request, and both requests are handed the same HttpListener. Its callbacks
 * close the loading dialog opened before each request and run a 60-second countdown on the
 * get-code button through timerHandler. On successful registration they also log the user in and
 * send two broadcasts. mGetSmsTime is shared: the click handler resets it and the countdown
 * runnable lowers it.
 */
package com.torteren.velvivio.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.torteren.velvivio.views.dialog.AddInfoDialog;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.CheckPhoneInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.UserRegisterInterface;

/**
 * 用户注册
 *
 */

public class RegisterActivity extends BaseActivity {

    /**
     * setContentView must run first because initView looks up views in that layout. initView must
     * run before initEvent, which attaches listeners to those views.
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
        // Removes any pending countdown tick so it cannot touch the button once the activity is
        // gone. Passing null removes every callback and message on this handler.
        timerHandler.removeCallbacksAndMessages( null );
        super.onDestroy();
    }

    ImageButton      mBackButton;

    TextView         mNavigationTitle;

    ImageButton      mNextBtn;

    /**
     * Binds the navigation bar and form views. The navigation next button is given a submit icon,
     * so both it and mFinish submit the form.
     */
    private void initView() {
        mNavigationTitle = (TextView) findViewById( R.id.layout_navigation_bar_text );
        mNavigationTitle.setText( getText( R.string.user_register ) );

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
     * Seconds left on the SMS countdown. The get-code click sets it to 60, and the runnable posted
     * in getCodeSuccess lowers it by one each second.
     */
    private int mGetSmsTime = 60;

    /**
     * All four controls share one listener, which dispatches on the view id.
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
                                          // The navigation-bar button and mFinish fall through to
                                          // the same submit branch.
                                          case R.id.layout_navigation_bar_next:// 提交注册数据
                                          case R.id.dialog_appearance_check_enter:
                                              // Checks run in order and only the first failure is
                                              // shown. The phone check counts characters only, so
                                              // any 11-character text passes, while 10 or 12
                                              // characters are rejected.
                                              if ( mPhone.length() != 11 ) {
                                                  showToast( "请输入正确的手机号" );
                                              } else if ( TextUtils.isEmpty( mCode.getText() ) ) {
                                                  showToast( "请输入验证码" );
                                              } else if ( TextUtils.isEmpty( mPassword.getText() ) ) {
                                                  showToast( "请输入密码" );
                                              } else {
                                                  // The loading dialog stays up until one of the
                                                  // listener callbacks below dismisses it.
                                                  showNetLoadingDialog( getResources().getString(
                                                          R.string.network_submit ) );

                                                  UserRegisterInterface register = new UserRegisterInterface(
                                                          listener, RegisterActivity.this );

                                                  // Sends the field text unmodified, in phone,
                                                  // password, code order.
                                                  register.request( mPhone.getText()
                                                          .toString(), mPassword.getText()
                                                          .toString(), mCode.getText().toString() );
                                              }
                                              break;
                                          case R.id.activity_register_get_code:// 获取验证码

                                              // Uses the same 11-character rule as submit, so a
                                              // code is only requested for a number that would
                                              // also pass the submit check.
                                              if ( mPhone.length() != 11 ) {
                                                  showToast( "请输入正确的手机号" );
                                              } else {
                                                  // Hides the keyboard before the loading dialog
                                                  // appears.
                                                  HideInput();// 隐藏键盘

                                                  showNetLoadingDialog( getResources().getString(
                                                          R.string.net_get ) );

                                                  // This reset is required because a finished
                                                  // countdown leaves the counter at 0. Starting from
                                                  // 0, the first tick would make it -1, the equality
                                                  // test would never be true, and the countdown would
                                                  // never stop.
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
     * Requests an SMS code for the current phone text and passes listener to the request.
     */
    private void CheckPhone() {
        CheckPhoneInterface api = new CheckPhoneInterface( listener, this );

        api.request( mPhone.getText().toString() );
    }

    /**
     * Created when the activity is constructed on the main thread, so every countdown tick runs
     * there and may update the button.
     */
    Handler       timerHandler = new Handler();
    // 注册数据回调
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
                                       switch ( status ) {
                                       case 110:
                                           showToast( "频繁获取验证码，请稍后重试" );
                                           break;
                                       case 111:
                                           showToast( "获取验证码失败，请重试" );
                                           break;
                                       case 114:// 手机号重复
                                           // In the 114 dialog, the retry button clears the phone
                                           // field and focuses it for a new number. The close
                                           // button only dismisses the dialog.
                                           AlertDialog.Builder builder = new AlertDialog.Builder( RegisterActivity.this )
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
                                   public void registerSuccess( String token, UserInfo userInfoBean ) {
                                       dismissNetLoadingDialog();

                                       getApp().login( token, userInfoBean );

                                       AddInfoDialog dialog = new AddInfoDialog( RegisterActivity.this,
                                               R.style.noTitleDialog );
                                       dialog.show();

                                       // 发送注册成功广播
                                       Intent intent = new Intent();
                                       // Receivers must match this exact action string to learn of
                                       // the registration.
                                       intent.setAction( "register_success" );
                                       sendBroadcast( intent );

                                       // 发送我的标签页重设显示广播
                                       Intent settingIntent = new Intent();
                                       // Both broadcasts are implicit intents carrying only an
                                       // action, so any registered receiver for that action gets
                                       // them.
                                       settingIntent.setAction( "msg_refresh_my_page" );
                                       sendBroadcast( settingIntent );

                                   }



                                   @Override
                                   public void registerFailure( String msg, int status ) {
                                       dismissNetLoadingDialog();
                                       // 提示用户注册失败
                                       showToast( "注册失败，请重试" );
                                   }
                               };

    /**
     * Hides the soft keyboard for both the phone and code fields. HIDE_NOT_ALWAYS leaves it
     * visible if it was forced open.
     */
    private void HideInput() {
        InputMethodManager manager = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );

        manager.hideSoftInputFromWindow( mPhone.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS );
        manager.hideSoftInputFromWindow( mCode.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS );
    }

}
