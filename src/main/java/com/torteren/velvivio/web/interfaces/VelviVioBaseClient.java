/*
 * Builds a new AsyncHttpClient for every request and attaches headers for app version, device,
 * push token, channel, user uid and token. Every client shares one persistent cookie store. get
 * and post prefix a relative path with the API base URL, while the WithoutBaseUrl variants send to
 * the URL as given.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.component.http.AsyncHttpClient;
import com.torteren.velvivio.component.http.AsyncHttpResponseHandler;
import com.torteren.velvivio.component.http.PersistentCookieStore;
import com.torteren.velvivio.component.http.RequestParams;
import com.tencent.android.tpush.XGPushConfig;

public class VelviVioBaseClient {
	/**
	 * Created when the class loads, from the application context, so the NiuerApplication instance
	 * must exist first; one store shared by all clients lets cookies from earlier responses go out
	 * on later requests.
	 */
	static PersistentCookieStore myCookieStore =  new PersistentCookieStore(NiuerApplication.getInstance().getApplicationContext());

	/**
	 * A client is made per call, so each request carries the token and uid current at that moment.
	 */
	public static AsyncHttpClient getClient(Context context) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(myCookieStore);
		
		// If either package lookup throws NameNotFoundException, the remaining headers in this
		// block are skipped, but Uuid and Token below are still added.
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			String version = packInfo.versionName;
			client.addHeader("Ver", "android_" + version);
			client.addHeader("Version-Code", "android_" + packInfo.versionCode);
			client.addHeader("Device-Info", NiuerApplication.getInstance().getDeviceInfo());
			client.addHeader("Dtoken", XGPushConfig.getToken(context));
			
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Reads the channel id from the application's meta-data under this key and sends it as
			// Channel-Id.
			String channelId = appInfo.metaData.getString("BaiduMobAd_CHANNEL");
			client.addHeader("Channel-Id", channelId);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String uuid = NiuerApplication.getInstance().getUserSession().getUid(context);
		client.addHeader("Uuid", uuid);
		String usertoken = NiuerApplication.getInstance().getUserToken();
		client.addHeader("Token", usertoken);
		return client;
	}

	public static void get(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		getClient(context).get(context, getAbsoluteUrl(url), params, responseHandler);
	}
	
	public static void getWithoutBaseUrl(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		getClient(context).get(context, url, params, responseHandler);
	}

	public static void post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		getClient(context).post(context, getAbsoluteUrl(url), params, responseHandler);
	}

	public static void postWithoutBaseUrl(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		getClient(context).post(context, url, params, responseHandler);
	}
	
	private static String getAbsoluteUrl(String relativeUrl) {
		// For example, "sh/login" becomes the base address followed by sh/login.
		return "http://app.api.example/" + relativeUrl;
	}
}
