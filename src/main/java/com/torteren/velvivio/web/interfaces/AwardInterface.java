/*
 * Sends a car id and an int state as a GET to sh/car/award and reports success or failure to the
 * listener without reading the response.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AwardInterface extends BaseInterface {

	public AwardInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	/**
	 * Both ints go as decimal text: car 15 with state 1 sends car_id "15" and state "1".
	 */
	public void request(int car_id, int state) {
		RequestParams params = new RequestParams();
		params.put("car_id", "" + car_id);
		params.put("state", "" + state);
		String url = "sh/car/award";
		VelviVioBaseClient.get(context, url, params,
				new JsonAsyncHttpResponseHandler() {

					@Override
					public void success(JSONObject result) throws JSONException {
						listener.awardSuccess();
					}

					@Override
					public void failure(String errorMsg, int errorCode) {
						listener.awardFailure(errorMsg, errorCode);
					}

				});
	}
}
