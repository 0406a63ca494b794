/*
 * Keeps the current user's info and token in memory, stores the info as Gson JSON in
 * HttpCacheTable under GlobalConfig.KEY_USER_INFO_STR and reads it back, and derives a device hash
 * and a per-user temporary avatar path. saveUserInfoToCache and loadUserInfoFromCache must agree
 * on the key and on UserInfo's shape. The image selection session is created only when first asked
 * for.
 */
package com.torteren.velvivio.web.entity;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.activity.tools.imageSelect.ImageSelectSession;
import com.torteren.velvivio.component.db.HttpCacheTable;
import com.torteren.velvivio.config.GlobalConfig;
import com.torteren.velvivio.utils.MD5;

import java.io.File;

public class UserSession {
	UserInfo userInfo = new UserInfo();

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	String userToken = "";

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public void saveUserInfoToCache(Context context) {
		Gson gson = new Gson();
		String user = gson.toJson(getUserInfo());
		new HttpCacheTable(context).setValue(
				GlobalConfig.KEY_USER_INFO_STR, user);
	}

	/**
	 * If nothing is stored under the key, Gson returns null for the null string, so userInfo
	 * becomes null; getUserTempPhoto allows for that.
	 */
	public void loadUserInfoFromCache(Context context) {
		String userInfoStr = new HttpCacheTable(context)
				.getValue(GlobalConfig.KEY_USER_INFO_STR);
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<UserInfo>() {
		}.getType();
		UserInfo userInfo = gson.fromJson(userInfoStr, type);
		setUserInfo(userInfo);
	}

	/**
	 * Joins device id, SIM serial and ANDROID_ID as text, so a null value adds "null", and returns
	 * the MD5 of the result; the same device, SIM and id always give the same hash.
	 */
	public String getUid(Context context) {
		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);

		return new MD5(tmDevice + tmSerial + androidId).compute();
	}
	
	/**
	 * With no user info the id is 0; user 42 gets the stable cache dir, a separator, then
	 * "42_user_tmp_avatar.jpg".
	 */
	public String getUserTempPhoto(){
		int userId = 0;
		if(userInfo != null){
			userId = userInfo.getId();
		}
		return NiuerApplication.getInstance().getCacheStableDir() + File.separator + userId + "_user_tmp_avatar.jpg";
	}
	

	private ImageSelectSession imageSelectSession;

	/**
	 * Built with the application context, not a caller's, on the first call.
	 */
	public ImageSelectSession getImageSelectSession() {
		if(imageSelectSession == null){
			imageSelectSession = new ImageSelectSession(NiuerApplication.getInstance().getApplicationContext());
		}
		return imageSelectSession;
	}

	public void setImageSelectSession(ImageSelectSession imageSelectSession) {
		this.imageSelectSession = imageSelectSession;
	}
}
