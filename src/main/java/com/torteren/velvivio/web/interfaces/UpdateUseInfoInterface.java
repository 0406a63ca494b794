/*
 * Posts caller-built parameters to sh/user/info/update and reports only success or failure; the
 * fields to update come entirely from the caller's RequestParams.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUseInfoInterface extends BaseInterface {

	public UpdateUseInfoInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	/**
	 * No token parameter is added here; the Token header from getClient is still sent.
	 */
	public void request(RequestParams params) {
		String url = "sh/user/info/update";
		VelviVioBaseClient.post(context, url, params,
				new JsonAsyncHttpResponseHandler() {

					@Override
					public void success(JSONObject response)
							throws JSONException {
						listener.updateUserInfoSuccess();
					}

					@Override
					public void failure(String content, int code) {
						listener.updateUserInfoFailure(content, code);
					}
				});

	}

}
