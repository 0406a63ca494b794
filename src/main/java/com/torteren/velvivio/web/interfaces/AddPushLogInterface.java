/*
 * Logs a push event by sending action, title and content as a GET to sh/stat/push, then tells the
 * listener whether the call succeeded; the response body is not read.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPushLogInterface extends BaseInterface {

	public AddPushLogInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	/**
	 * All three values are passed through unchecked.
	 */
	public void request(String action, String title, String content) {
		RequestParams params = new RequestParams();
		params.put("action", action);
		params.put("title", title);
		params.put("content", content);

		String url = "sh/stat/push";
		VelviVioBaseClient.get(context, url, params,
				new JsonAsyncHttpResponseHandler() {

					@Override
					public void success(JSONObject result) throws JSONException {
						listener.addPushLogSuccess();
					}

					@Override
					public void failure(String errorMsg, int errorCode) {
						listener.addPushLogFailure(errorMsg, errorCode);
					}

				});
	}

}
