/*
 * Reports a call to a business by sending a GET to sh/biz/tel with biz_id and optionally phone,
 * then tells the listener of success or failure. Each overload builds RequestParams and ends in
 * request(RequestParams).
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCallPhoneCountInterface extends BaseInterface {

	public AddCallPhoneCountInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	/**
	 * Sends biz_id "0".
	 */
	public void request() {
		request(0);
	}

	public void request(int bizId) {
		RequestParams params = new RequestParams();
		params.put("biz_id", "" + bizId);
		request(params);
	}

	/**
	 * Adds phone next to biz_id; phoneNum is passed as given.
	 */
	public void request(int bizId, String phoneNum) {
		RequestParams params = new RequestParams();
		params.put("biz_id", "" + bizId);
		params.put("phone",phoneNum);
		request(params);
	}

	public void request(RequestParams params) {
		String url = "sh/biz/tel";
		VelviVioBaseClient.get(context, url, params,
				new JsonAsyncHttpResponseHandler() {

					// The response body is not read; only the fact of success is passed on.
					@Override
					public void success(JSONObject result) throws JSONException {
						listener.addCallPhoneCountSuccess();
					}

					@Override
					public void failure(String errorMsg, int errorCode) {
						listener.addCallPhoneCountFailure(errorMsg, errorCode);
					}

				});
	}
}
