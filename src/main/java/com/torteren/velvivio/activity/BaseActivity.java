/*
 * Gives the app's activities shared behaviour: each activity registers with the application's
 * activity stack on creation and leaves it on destroy, reports resume and pause to two analytics
 * services, and logs push-notification opens through a web request. Each activity also keeps one
 * reusable toast and one reusable progress dialog, a bit-flag state field for subclasses, login
 * dialogs that run a callback once the user is logged in, and an optional broadcast receiver that
 * forwards intents to an overridable hook. Dialing helpers open the phone dialer, asking for
 * confirmation first when the number carries an extension.
 */
package com.torteren.velvivio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.utils.PreferencesUtils;
import com.torteren.velvivio.views.dialog.LoginDialog;
import com.torteren.velvivio.web.entity.ConfigObj;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.entity.UserSession;
import com.torteren.velvivio.web.interfaces.AddPushLogInterface;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity
{
	int screenWidth;
	int screenHeight;
	boolean isInitScreenDimen = false;
	/**
	 * Holds bit flags that subclasses combine with setState, clearState and toggleState and test
	 * with hasState.
	 */
	protected int CURRENT_STATE = 0;

	private ProgressDialog mLoadingDlg;
	private Toast mToast;

	private boolean mIsReceiveMessage = false;

	/**
	 * Forwards every broadcast to onMessageReceive; it only receives between startReciveMessage
	 * and cancelReciveMessage.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onMessageReceive(intent);
		}
	};

	/**
	 * These are the return values of showNetLoadingDialog(String), telling the caller whether the
	 * dialog was newly shown or was already visible.
	 */
	public static final int LOADING_DIALOG_SHOW_SUCCESS = 1;
	public static final int LOADING_DIALOG_SHOW_REPEATED = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Pairs with the popActivity call in onDestroy, so the stack mirrors the activities that
        // are alive.
        getApp().getActivityStackManager().pushActivity(this);
	}
	
	
	
	public void checkParam(Object obj){
		if(obj==null){
			// finish only schedules the close, so the caller keeps running after this returns and
			// must check the parameter itself before using it.
			finish();
		}
	}
	public void checkParam(Object obj1,Object obj2){
		if(obj1==null||obj2==null){
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onResume(this);
        //接收信鸽推送需要添加下面的
		boolean isFromXgPush = getIntent().getBooleanExtra("xg_push",false);
		if(isFromXgPush){
			// Clearing the flag on the activity's own intent stops later resumes with the same
			// intent from logging the push a second time.
			getIntent().putExtra("xg_push",false);
			String action = getIntent().getStringExtra("xg_push_action");
			String title = getIntent().getStringExtra("xg_push_title");
			String content = getIntent().getStringExtra("xg_push_content");
			//添加接受日志
			AddPushLogInterface addPushLogInterface = new AddPushLogInterface(new HttpListener() {
				@Override
				public void addPushLogSuccess() {
				}
				@Override
				public void addPushLogFailure(String errorMsg, int errorNo) {

				}
			},this);
			addPushLogInterface.request(action,title,content);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters the receiver and dismisses any loading dialog before the activity leaves the
		// stack and the superclass destroy runs.
		cancelReciveMessage();
		dismissNetLoadingDialog();
        getApp().getActivityStackManager().popActivity(this);
		super.onDestroy();

	}

	public NiuerApplication getApp()
	{
		return NiuerApplication.getInstance();
	}

	public UserSession getUserSession(){
		return getApp().getUserSession();
	}
	public UserInfo getUserInfo(){
		return getApp().getUserInfo();
	}
	/**
	 * The screen size is read once and cached behind the flag; it is not read again afterwards,
	 * for example after a rotation.
	 */
	void initScreenDimen(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		isInitScreenDimen = true;
	}
	public int getScreenWidth() {
		if (!isInitScreenDimen) {
			initScreenDimen();
		}
		return screenWidth;
	}

	public int getScreenHeight() {
		if (!isInitScreenDimen) {
			initScreenDimen();
		}
		return screenHeight;
	}
	
	public void hideImm() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token, so nothing is hidden.
        if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}
	public void showImm(View view) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(view,InputMethodManager.SHOW_FORCED); 
	}
	//键盘的显示隐藏切换
	public void showImm() {
			// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,InputMethodManager.SHOW_FORCED); 
	}
	
	public void showToast(String text){
		showToast(text, Toast.LENGTH_SHORT, Gravity.CENTER);
	}
	
	public void showToastLong(String text){
		showToast(text, Toast.LENGTH_LONG, Gravity.CENTER);
	}
	
	public void showToast(String text, int type){
		showToast(text, type, Gravity.CENTER);
	}
	
	public void showToast(String text, int type, int gravity){
		// A single Toast is reused, so a new message replaces the one on screen instead of queuing
		// behind it.
		if(mToast == null){
			mToast = Toast.makeText(this, text, type);
			mToast.setGravity(gravity, 0, 0);			
		}else{
			mToast.setText(text);
			mToast.setDuration(type);
			mToast.setGravity(gravity, 0, 0);
		}
		mToast.show();
	}
	
	public void cancelToast(){
		if(mToast != null){
			mToast.cancel();
		}
	}
	
	
	protected boolean hasState(int state) 
	{
		// Any shared bit counts: with CURRENT_STATE 0b0110, hasState(0b0010) is true and
		// hasState(0b1001) is false.
		return (CURRENT_STATE & state) > 0;
	}

	protected void setState(int state) 
	{
		CURRENT_STATE |= state ;
	}

	protected void toggleState(int state) 
	{
		// Flips only the given bits, so toggling 0b0010 on 0b0110 gives 0b0100.
		CURRENT_STATE ^= state;
	}

	protected void clearState(int state) 
	{
		CURRENT_STATE &= ~state;
	}
	
	@Override
	public void onBackPressed() {
		cancelToast();
		super.onBackPressed();
	}
	
	/**
	 * Created lazily with the dialog theme; all three show methods use this one dialog, so at most
	 * one loading dialog is visible at a time.
	 */
	protected ProgressDialog getProgressDialog() {
		if(mLoadingDlg == null)
			mLoadingDlg = new ProgressDialog(this,R.style.InformDialogTheme);
		return mLoadingDlg;
	}
	
	protected void showNetLoadingDialog(final String message, DialogInterface.OnCancelListener onCanceListener) {
		final ProgressDialog dialog = getProgressDialog();
		// If the dialog is already showing, its message and cancel listener are left unchanged.
		if(!dialog.isShowing())
		{
			dialog.setMessage(message);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(onCanceListener);
			dialog.show();
		}
	}
	
	public int showNetLoadingDialog(final String message) {
		final ProgressDialog dialog = getProgressDialog();
		
		if(dialog.isShowing())
			return LOADING_DIALOG_SHOW_REPEATED;
		else
		{
			dialog.setMessage(message);
			dialog.setCancelable(true);
			dialog.show();
			return LOADING_DIALOG_SHOW_SUCCESS;
		}
	}
	
	public void showNetLoadingDialogNoCancel(final String message) {
		final ProgressDialog dialog = getProgressDialog();
		
		if(!dialog.isShowing())
		{
			dialog.setMessage(message);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	public void dismissNetLoadingDialog() {
		if (mLoadingDlg != null) {
			if (mLoadingDlg.isShowing()) {
				try {
					// dismiss can throw, for example when the window is already gone; the
					// exception is printed and then ignored.
					mLoadingDlg.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	public PreferencesUtils getPu() {
		return getApp().getPu();
	}

	public void callPhone(String userName,String phoneNumber){
		if(!TextUtils.isEmpty(phoneNumber)){
			Intent intent = new Intent(); 
			intent.setAction("android.intent.action.DIAL"); 
			intent.setData(Uri.parse("tel:"+phoneNumber)); 
			startActivity(intent); 
		}else{
			showToast("ta没有留下联系方式！");
		}
	}
	
	public void callPhone400(){
		callPhone400("",getApp().getConfigObj().getPhone400());
	}

	public void callPhone400(String userName,final String phone400){
		if(!TextUtils.isEmpty(phone400)){
				// A '#' after the first character separates the main number from the extension:
				// "4001234567#890" gives main number "4001234567" and extension "890", is shown
				// for confirmation and is dialed as "tel:4001234567,,890", where each comma is a
				// dialer pause. A '#' at index 0, or no '#' at all, dials the whole string
				// directly.
				if(phone400.indexOf("#")>0){
                    final String zhuji=phone400.substring(0,phone400.indexOf("#"));
					final String fenji=phone400.substring(phone400.indexOf("#")+1,phone400.length());
                    String msg="你正在联系 "+(TextUtils.isEmpty(userName)?"":(userName+","))+zhuji+"#"+fenji;
					new AlertDialog.Builder(this).setMessage(msg)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.DIAL");
									intent.setData(Uri.parse("tel:" + zhuji + ",," + fenji));
									startActivity(intent);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							})
							.show();
				}else{
					Intent intent = new Intent();
					intent.setAction("android.intent.action.DIAL");
					intent.setData(Uri.parse("tel:" + phone400));
					startActivity(intent);
				}
		}else{
			showToast("ta没有留下联系方式！");
		}
	}

	/**
	 * The cast is unchecked, so T follows the caller's expected type, and a mismatch surfaces as a
	 * ClassCastException at the call site.
	 */
	public <T extends View> T $(int id)
	{
		return (T) super.findViewById(id);
	}

    public interface LoginSuccess{
		void onLoginSuccess();
	}
	/**
	 * If the user is already logged in, the callback runs at once. Otherwise each call builds a
	 * new dialog, stores it in the field and runs the callback once the dialog reports success.
	 */
	public void showLoginDialog(final LoginSuccess loginSuccess){
		if(getApp().isLogin()){
			if(loginSuccess!=null){
				loginSuccess.onLoginSuccess();
			}
		}else{
			loginDialog=new LoginDialog(this,R.style.noTitleDialog, new LoginDialog.LoginDialogSuccess() {
				@Override
				public void onLoginDialogSuccess() {
					if(loginSuccess!=null){
						loginSuccess.onLoginSuccess();
					}
				}
			});
			loginDialog.show();
		}
	}

	LoginDialog loginDialog;

	public void showLoginDialog(){
		// Reuses whatever dialog is stored in the field, including one built by the callback
		// version.
		if(loginDialog==null){
			loginDialog=new LoginDialog(this,R.style.noTitleDialog);
		}
		loginDialog.show();
	}



	/**
	 * Records whether registration succeeded, so cancelReciveMessage only tries to unregister a
	 * receiver that was actually registered.
	 */
	public void startReciveMessage(IntentFilter mFilter){
		try {
			registerReceiver(mMessageReceiver, mFilter);
			mIsReceiveMessage = true;
		} catch (Exception e) {
			mIsReceiveMessage = false;
		}
	}

	public void cancelReciveMessage(){
		if (mIsReceiveMessage) {
			try {
				unregisterReceiver(mMessageReceiver);
				mIsReceiveMessage = false;
			} catch (Exception e) {
				// If unregistering throws, the flag stays true.
				mIsReceiveMessage = true;
			}
		}
	}

	/**
	 * An empty hook that subclasses override to handle the broadcasts they registered for.
	 */
	protected void onMessageReceive(Intent intent) {
	}

	public ConfigObj getConfigObj(){
		return getApp().getConfigObj();
	}
	
	public void recycleBitmap(Bitmap bitmap){
		// Null bitmaps and bitmaps that are already recycled are ignored.
		if(bitmap!=null){
			if(!bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
	}
	
}
