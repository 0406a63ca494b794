/*
 * Shows the signed-in user's profile (avatar, name, phone, title, summary and invite code) and
 * sends each tap to an edit screen, a dialog, avatar capture or logout. Text fields come from the
 * profile object read once in initData and are redrawn on every onResume, so edits made in the
 * detail screen show on return. An avatar change goes from camera or gallery to onActivityResult,
 * which rotates and rewrites the temp file. It then goes to uploadImg, to the listener's
 * uploadImgSuccess, which sends the returned URL as a profile update, and to
 * updateUserInfoSuccess, which stores it and saves the cache. A bind-success broadcast refreshes
 * the code row in place.
 */
package com.torteren.velvivio.activity.user;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvivio.utils.Utils;
import com.torteren.car.secondhand.R;
import com.torteren.velvivio.activity.BaseActivity;
import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.utils.ImageUtil;
import com.torteren.velvivio.utils.PublicUtils;
import com.torteren.velvivio.views.dialog.BindInviteCodeDialog;
import com.torteren.velvivio.views.dialog.ShowInviteCodeDialog;
import com.torteren.velvivio.web.entity.UploadImgObj;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.interfaces.HttpListener;
import com.torteren.velvivio.web.interfaces.UpdateUseInfoInterface;
import com.torteren.velvivio.web.interfaces.UploadImgInterface;

import java.io.File;
import java.io.FileOutputStream;

public class UserPageModifyActivity extends BaseActivity implements View.OnClickListener {

	ImageButton backBtn;
	ImageView avatar;
	LinearLayout nameContainer, phoneContainer, titleContainer,
			summaryContainer, codeContainer;
	TextView nameTxt, phoneTxt, titleTxt, summaryTxt;
	TextView codeTxt1, codeTxt2;
	Button logoutBtn;

	/**
	 * Sent as the "type" extra to UserPageModifyDetailActivity to pick which field it edits.
	 */
	public final static int TYPE_NAME = 0;
	public final static int TYPE_PHONE = 1;
	public final static int TYPE_TITLE = 2;
	public final static int TYPE_SUMMARY = 3;

	/**
	 * Lets onActivityResult tell a camera result from a gallery result.
	 */
	private final static int REQUEST_CAMERA = 1;
	private final static int REQUEST_PHOTO = 2;

	/**
	 * Created on the UI thread; used to post display and upload after the temp file is rewritten.
	 */
	Handler handler = new Handler();
	/**
	 * Path of the image that is shown, compressed and uploaded; set before the camera starts or
	 * from the gallery copy.
	 */
	String userTempPhoto;
	UpdateUseInfoInterface updateUseInfoInterface;
	UploadImgInterface uploadImgInterface;
	UserInfo userInfo;
	/**
	 * Keeps the upload result so updateUserInfoSuccess can still read its URL after the second
	 * request finishes.
	 */
	UploadImgObj uploadImgObj;
	/**
	 * Both dialogs are built on the first tap that needs them and reused after that.
	 */
	ShowInviteCodeDialog showInviteCodeDialog;
	BindInviteCodeDialog bindInviteCodeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be found before initData sets text and initEvent attaches listeners.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_modify);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on first show after onCreate, so every field is filled from userInfo each time
		// the screen returns.
		updateUserInfo();
	}

	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.back);
		avatar = (ImageView) findViewById(R.id.activity_user_info_modify_avatar);
		nameContainer = (LinearLayout) findViewById(R.id.activity_user_info_modify_name_container);
		phoneContainer = (LinearLayout) findViewById(R.id.activity_user_info_modify_phone_container);
		titleContainer = (LinearLayout) findViewById(R.id.activity_user_info_modify_title_container);
		summaryContainer = (LinearLayout) findViewById(R.id.activity_user_info_modify_summary_container);
		nameTxt = (TextView) findViewById(R.id.activity_user_info_modify_name);
		phoneTxt = (TextView) findViewById(R.id.activity_user_info_modify_phone);
		titleTxt = (TextView) findViewById(R.id.activity_user_info_modify_title);
		summaryTxt = (TextView) findViewById(R.id.activity_user_info_modify_summary);
		codeContainer = (LinearLayout) findViewById(R.id.activity_user_info_modify_code_container);
		codeTxt1 = (TextView) findViewById(R.id.activity_user_info_modify_code_txt1);
		codeTxt2 = (TextView) findViewById(R.id.activity_user_info_modify_code_txt2);
		logoutBtn = (Button) findViewById(R.id.activity_user_info_modify_logout);
	}

	private void initData() {
		userInfo = getUserInfo();
		// The phone is set here only when non-empty; updateUserInfo sets it again without that
		// check on resume.
		if (!TextUtils.isEmpty(userInfo.getPhone()))
			phoneTxt.setText(userInfo.getPhone());
		refreshBindCodeContainer();
	}
	
	private void refreshBindCodeContainer(){
		// Business users see their own code; other users see a bind prompt until a code is bound,
		// then the bound code. Red text is set only when a code is shown.
		if(userInfo.getUser_type() == UserInfo.TYPE_BIZ){
			codeTxt1.setText("我的牛人服务号：");
			codeTxt2.setText(userInfo.getMy_code());
			codeTxt2.setTextColor(getResources().getColor(R.color.red_2));
		}else{
			if(TextUtils.isEmpty(userInfo.getBiz_code())){
				codeTxt1.setText("绑定牛人服务号");
				codeTxt2.setText("（享受更多服务优惠）");
			}else{
				codeTxt1.setText("绑定牛人服务号：");
				codeTxt2.setText(userInfo.getBiz_code());
				codeTxt2.setTextColor(getResources().getColor(R.color.red_2));
			}
		}
	}

	private void updateUserInfo() {
		ImageLoaderManager.getLoader().displayImage(userInfo.getAvatar(),
				avatar);
		nameTxt.setText(userInfo.getName());
		phoneTxt.setText(userInfo.getPhone());
		titleTxt.setText(userInfo.getTitle());
		summaryTxt.setText(userInfo.getSummary());
	}

	private void initEvent() {
		backBtn.setOnClickListener(this);
		avatar.setOnClickListener(this);
		nameContainer.setOnClickListener(this);
		phoneContainer.setOnClickListener(this);
		titleContainer.setOnClickListener(this);
		summaryContainer.setOnClickListener(this);
		codeContainer.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
		// Handled by onMessageReceive; registration goes through the base activity's
		// startReciveMessage.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("msg_bind_invite_code_success");
		startReciveMessage(intentFilter);
	}
	
	@Override
	protected void onMessageReceive(Intent intent) {
		// Stores the bound code, saves the cache and redraws the row; with the code now non-empty,
		// a later tap no longer opens the bind dialog.
		if("msg_bind_invite_code_success".equals(intent.getAction())){
			String inviteCode = intent.getStringExtra("inviteCode");
			userInfo.setBiz_code(inviteCode);
			getUserSession().saveUserInfoToCache(this);
			refreshBindCodeContainer();
		}
	}

	@Override
	public void onClick(View v) {
		final Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.activity_user_info_modify_avatar:
			AlertDialog.Builder listBuilder = new AlertDialog.Builder(this);
			// Index 0 starts the camera and index 1 the gallery, matched by which below.
			final String[] items = { "拍照上传", "相册选择" };
			listBuilder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// The camera writes to a file path, so storage must be mounted first;
						// otherwise only a toast is shown.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							try {
								userTempPhoto = getUserSession().getUserTempPhoto();
							} catch (Exception e) {
							}
							// EXTRA_OUTPUT makes the camera write the full image to userTempPhoto,
							// which is why the camera branch of onActivityResult reads the file
							// and not data.
							getImageByCamera.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(userTempPhoto)));
							getImageByCamera.putExtra("android.intent.extra.videoQuality", 1);
							startActivityForResult(getImageByCamera,
									REQUEST_CAMERA);
						} else {
							Toast.makeText(getApplicationContext(),
									"请确认已经插入SD卡", Toast.LENGTH_LONG).show();
						}
						break;
					case 1:
						// If no app handles ACTION_PICK, the exception is caught and the tap does
						// nothing.
						try {
							Intent picture = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(picture, REQUEST_PHOTO);
						} catch (ActivityNotFoundException e) {
						}
						break;
					default:
						break;
					}
				}
			});
			listBuilder.create();
			listBuilder.show();
			break;
		case R.id.activity_user_info_modify_name_container:
			intent = new Intent(this, UserPageModifyDetailActivity.class);
			intent.putExtra("type", TYPE_NAME);
			startActivity(intent);
			break;
		case R.id.activity_user_info_modify_phone_container:
			intent = new Intent(this, UserPageModifyDetailActivity.class);
			intent.putExtra("type", TYPE_PHONE);
			startActivity(intent);
			break;
		case R.id.activity_user_info_modify_title_container:
			intent = new Intent(this, UserPageModifyDetailActivity.class);
			intent.putExtra("type", TYPE_TITLE);
			startActivity(intent);
			break;
		case R.id.activity_user_info_modify_summary_container:
			intent = new Intent(this, UserPageModifyDetailActivity.class);
			intent.putExtra("type", TYPE_SUMMARY);
			startActivity(intent);
			break;
		case R.id.activity_user_info_modify_code_container:
			// A business user with a code gets the show dialog, and a non-business user with no
			// bound code gets the bind dialog. Any other case ignores the tap.
			if(userInfo.getUser_type() == UserInfo.TYPE_BIZ){
				if(!TextUtils.isEmpty(userInfo.getMy_code())){
					if(showInviteCodeDialog == null){
						showInviteCodeDialog = new ShowInviteCodeDialog(this, R.style.noTitleDialog, userInfo.getMy_code());
					}
					showInviteCodeDialog.show();
				}
			}else{
				if(TextUtils.isEmpty(userInfo.getBiz_code())){
					if(bindInviteCodeDialog == null){
						bindInviteCodeDialog = new BindInviteCodeDialog(this, R.style.noTitleDialog);
					}
					bindInviteCodeDialog.show();
				}
			}
			break;
		case R.id.activity_user_info_modify_logout:
			PublicUtils.onEvent(this, "Myinformation_Click_Logout");
			// After logout, msg_refresh_my_page is broadcast so listening screens can refresh,
			// then this screen closes.
			getApp().logout();
			showToast("注销成功");
			logoutBtn.setVisibility(View.GONE);
			Intent broadIntent = new Intent();
			broadIntent.setAction("msg_refresh_my_page");
			sendBroadcast(broadIntent);
			finish();
			break;
		}
	}

	/**
	 * Both interfaces share listener, and the update interface must exist before uploadImgSuccess
	 * calls it, so both are created here. The file is compressed in place with a 400 by 400
	 * argument before that same path is uploaded.
	 */
	private void uploadImg() {
		if (updateUseInfoInterface == null)
			updateUseInfoInterface = new UpdateUseInfoInterface(listener, this);
		if (uploadImgInterface == null)
			uploadImgInterface = new UploadImgInterface(listener, this);
		ImageUtil.compressImg(userTempPhoto, new int[] { 400, 400 });
		uploadImgInterface.requestAvatar(userTempPhoto, getUserSession()
				.getUserToken());
	}

	/**
	 * Two requests in a row: a successful upload starts the profile update, and only that update's
	 * success stores the new avatar.
	 */
	HttpListener listener = new HttpListener() {

		@Override
		public void updateUserInfoSuccess() {
			getUserInfo().setAvatar(uploadImgObj.getUrl());
			updateUserInfo();
			showToast("修改头像成功");
			getUserSession().saveUserInfoToCache(UserPageModifyActivity.this);
		}

		@Override
		public void updateUserInfoFailure(String errorMsg, int code) {
			showToast(errorMsg);
		}

		@Override
		public void uploadImgSuccess(UploadImgObj imgObj) {
			uploadImgObj = imgObj;
			RequestParams params = new RequestParams();
			params.put("avatar", imgObj.getUrl());
			updateUseInfoInterface.request(params);
		}

		@Override
		public void uploadImgFailure(String errorMsg, int code) {
			showToast(errorMsg);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAMERA && userTempPhoto != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at one tenth of width and height, e.g. a 4000x3000 photo becomes
				// 400x300, a hundredth of the pixels, before it is written back.
				options.inSampleSize = 10;
				final Bitmap image = BitmapFactory.decodeFile(userTempPhoto,
						options);
				// rotate upright according to the photo's orientation, then overwrite the temp file
				int degree = ImageUtil.readPictureDegree(userTempPhoto);
				Bitmap roBitmap = ImageUtil.rotatingImageView(degree, image);
				// When decoding returns null nothing is written, shown or uploaded.
				if (image != null) {
					FileOutputStream fileOutputStream = null;
					try {
						fileOutputStream = new FileOutputStream(
								userTempPhoto);
						// Flush runs only if compress reports success; close runs in finally
						// either way.
						if (roBitmap.compress(Bitmap.CompressFormat.JPEG, 80,
								fileOutputStream)) {
							fileOutputStream.flush();
						}
					} catch (Exception ex) {
					} finally {
						if (fileOutputStream != null) {
							try {
								fileOutputStream.close();
							} catch (Exception ex) {
							}
						}
					}
					// Runs on the main thread after onActivityResult returns, once the file has
					// been written.
					handler.post(new Runnable() {
						@Override
						public void run() {
							ImageLoaderManager.getLoader().displayImage(
									"file://" + userTempPhoto, avatar);
							uploadImg();
						}
					});
				}
			} else if (requestCode == REQUEST_PHOTO && data != null
					&& data.getData() != null) {
				Bitmap image;
				try {
					// Gallery path: a thumbnail is decoded from the URI, then the URI content is
					// copied to the temp photo path and that path becomes userTempPhoto.
					image = ImageUtil.getThumbnail(this, data.getData());
					if (image != null) {
						userTempPhoto = Utils.getFileFormImageUri(this,
								data.getData(), getUserSession().getUserTempPhoto());
						// The rotation is read from the copied file, then the rotated thumbnail is
						// written over that copy.
						int degree = ImageUtil.readPictureDegree(userTempPhoto);
						Bitmap roBitmap = ImageUtil.rotatingImageView(degree,
								image);
						FileOutputStream fileOutputStream = null;
						try {
							fileOutputStream = new FileOutputStream(
									userTempPhoto);
							if (roBitmap.compress(Bitmap.CompressFormat.JPEG,
									80, fileOutputStream)) {
								fileOutputStream.flush();
							}
						} catch (Exception ex) {
						} finally {
							if (fileOutputStream != null) {
								try {
									fileOutputStream.close();
								} catch (Exception ex) {
								}
							}
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								ImageLoaderManager.getLoader().displayImage(
										"file://" + userTempPhoto, avatar);
								uploadImg();
							}
						});
					}
				} catch (Exception e) {
					// Any failure in the gallery branch is only printed, with no message to the
					// user.
					e.printStackTrace();
				}
			}
		}
	}

}
