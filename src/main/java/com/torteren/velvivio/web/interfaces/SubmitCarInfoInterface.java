/*
 * Posts a serialized car record with the user token to sh/car/add and reports addCarSuccess or
 * addCarFailure; the response is not read beyond the base class's code check.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitCarInfoInterface extends BaseInterface {

	public SubmitCarInfoInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void request(String data) {
		RequestParams params = new RequestParams();
		params.put("token", NiuerApplication.getInstance().getUserToken());
		// data is sent exactly as given; this method neither builds nor checks it.
		params.put("car_info", data);
		String url = "sh/car/add";
		VelviVioBaseClient.post(context, url, params,
				new JsonAsyncHttpResponseHandler() {

					@Override
					public void success(JSONObject response)
							throws JSONException {
						listener.addCarSuccess();
					}

					@Override
					public void failure(String content, int code) {
						listener.addCarFailure(content, code);
					}
				});

	}

}
