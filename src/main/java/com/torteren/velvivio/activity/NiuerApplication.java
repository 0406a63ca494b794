/*
 * Holds process-wide state that screens reach through the static instance set in onCreate. That
 * state is the login session, persisted as a token in preferences, plus the shared config and
 * reminder objects, lazily created upload and download managers, the car and essence drafts, and a
 * map for passing objects between activities. Until onCreate runs, getInstance and getPu return
 * null. login and logout each update the session, its cache and the stored token together, and
 * isLogin depends only on the token being non-empty.
 */
package com.torteren.velvivio.activity;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.torteren.velvivio.component.ImageLoaderManager;
import com.torteren.velvivio.component.http.download.DownloadFileManager;
import com.torteren.velvivio.config.RemindRed;
import com.torteren.velvivio.utils.PreferencesUtils;
import com.torteren.velvivio.web.entity.AddCarInfo;
import com.torteren.velvivio.web.entity.AddEssence;
import com.torteren.velvivio.web.entity.ConfigObj;
import com.torteren.velvivio.web.entity.UserInfo;
import com.torteren.velvivio.web.entity.UserSession;
import com.velvivio.upload.HttpUploadManager;
import com.velvivio.utils.DeviceInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The application: the session, the shared config and drafts, and the objects handed between screens.
 */
public class NiuerApplication extends Application {

	/**
	 * Preferences key for the session token: onCreate reads it, login writes it and logout sets it
	 * to an empty string.
	 */
	private static final String KEY_USER_TOKEN = "user_token";

	private static NiuerApplication instance;

	private PreferencesUtils pu;
	private UserSession userSession = new UserSession();
	private ConfigObj configObj = new ConfigObj();
	private RemindRed remindRed = new RemindRed();
	private ActivityStackManager activityStackManager = new ActivityStackManager();
	private HttpUploadManager httpUploadManager;
	private DownloadFileManager downloadFileManager;
	private AddCarInfo addCarInfo;
	private AddEssence addEssence;
	private Map<String, Object> intentParams = new HashMap<String, Object>();

	public static NiuerApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so that getInstance is non-null for the rest of the process.
		instance = this;
		pu = new PreferencesUtils(this);
		ImageLoaderManager.getInstance().init(this);
		// A stored token restores the session with the user cached at login.
		String token = pu.getString(KEY_USER_TOKEN, "");
		if (!TextUtils.isEmpty(token)) {
			userSession.setUserToken(token);
			userSession.loadUserInfoFromCache(this);
		}
	}

	public void login(String token, UserInfo userInfo) {
		userSession.setUserToken(token);
		userSession.setUserInfo(userInfo);
		userSession.saveUserInfoToCache(this);
		pu.putString(KEY_USER_TOKEN, token);
	}

	/**
	 * Stores an empty token rather than removing the key. onCreate treats empty like absent, so no
	 * session is restored on the next start.
	 */
	public void logout() {
		userSession.setUserToken("");
		userSession.setUserInfo(new UserInfo());
		userSession.saveUserInfoToCache(this);
		pu.putString(KEY_USER_TOKEN, "");
	}

	/**
	 * True only when a non-empty token is held; the user info is not checked.
	 */
	public boolean isLogin() {
		return !TextUtils.isEmpty(userSession.getUserToken());
	}

	public UserSession getUserSession() {
		return userSession;
	}

	public UserInfo getUserInfo() {
		return userSession.getUserInfo();
	}

	public String getUserToken() {
		return userSession.getUserToken();
	}

	public PreferencesUtils getPu() {
		return pu;
	}

	public ConfigObj getConfigObj() {
		return configObj;
	}

	public void setConfigObj(ConfigObj configObj) {
		this.configObj = configObj;
	}

	public RemindRed getRemindRed() {
		return remindRed;
	}

	public ActivityStackManager getActivityStackManager() {
		return activityStackManager;
	}

	public HttpUploadManager getHttpUploadManager() {
		// Created on the first call, and the same instance is returned afterwards.
		if (httpUploadManager == null) {
			httpUploadManager = new HttpUploadManager();
		}
		return httpUploadManager;
	}

	public DownloadFileManager getDownloadFileManager() {
		if (downloadFileManager == null) {
			downloadFileManager = new DownloadFileManager(this);
		}
		return downloadFileManager;
	}

	public AddCarInfo getAddCarInfo() {
		// Creates an empty draft when none is set, so setAddCarInfo(null) makes the next call
		// start a fresh draft.
		if (addCarInfo == null) {
			addCarInfo = new AddCarInfo();
		}
		return addCarInfo;
	}

	public void setAddCarInfo(AddCarInfo addCarInfo) {
		this.addCarInfo = addCarInfo;
	}

	/** The essence article being composed; a new one follows a published one. */
	public AddEssence getAddEssence() {
		if (addEssence == null) {
			addEssence = new AddEssence();
		}
		return addEssence;
	}

	public void setAddEssence(AddEssence addEssence) {
		this.addEssence = addEssence;
	}

	public void setIntentParams(String key, Object value) {
		setIntentParams(key, value, "");
	}

	/**
	 * The suffix is appended to the key, so key "car_info" with suffix "42" is stored under
	 * "car_info42" and screens for different items do not overwrite each other. Entries are not
	 * removed by this class.
	 */
	public void setIntentParams(String key, Object value, String suffix) {
		intentParams.put(key + suffix, value);
	}

	public Object getIntentParams(String key) {
		return getIntentParams(key, "");
	}

	public Object getIntentParams(String key, String suffix) {
		return intentParams.get(key + suffix);
	}

	/**
	 * Fixed value of 10 for callers that page through lists.
	 */
	public int getPageOfSize() {
		return 10;
	}

	public int getVersionCode() {
		return DeviceInfo.getVersionCode(this);
	}

	public String getDeviceInfo() {
		// For example, release "9" on model "X" gives "android_9_X".
		return "android_" + Build.VERSION.RELEASE + "_" + Build.MODEL;
	}

	/** A directory kept until the app is removed, for files the app writes itself. */
	public String getCacheStableDir() {
		File dir = new File(getFilesDir(), "stable");
		// The mkdirs result is ignored, and the path is returned either way.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
