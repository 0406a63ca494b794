package com.torteren.velvivio.config;

import android.content.Context;

import com.torteren.velvivio.activity.NiuerApplication;
import com.velvivio.utils.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers and form fields for the image host, which takes the same userToken and imgtype fields
 * as UploadImgInterface and ImageSendInterface send.
 */
public class WebConfig {

	public static Map<String, String> getUploadImageHeader(Context context) {
		Map<String, String> header = new HashMap<String, String>();
		header.put("Ver", "android_" + DeviceInfo.getAppVersionName(context));
		header.put("Token", NiuerApplication.getInstance().getUserToken());
		return header;
	}

	public static Map<String, String> getUploadImageBodyParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userToken", NiuerApplication.getInstance().getUserToken());
		params.put("imgtype", "picture");
		return params;
	}
}
