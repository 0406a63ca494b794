/*
 * Posts biz_code to sh/bind/set and reports success or failure to the listener; the response body
 * is not read.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BindInviteCodeInterface extends BaseInterface {
	public BindInviteCodeInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	/**
	 * biz_code is sent as given, with no check for null or empty input here.
	 */
	public void request(String biz_code) {
		String url = "sh/bind/set";
		RequestParams params = new RequestParams();
		params.put("biz_code", biz_code);
		VelviVioBaseClient.post(context, url, params,
				new JsonAsyncHttpResponseHandler() {
					@Override
					public void success(JSONObject result) throws JSONException {
						listener.bindInviteCodeSuccess();
					}

					@Override
					public void failure(String errorMsg, int errorCode) {
						listener.bindInviteCodeFailure(errorMsg, errorCode);
					}
				});
	}
}
