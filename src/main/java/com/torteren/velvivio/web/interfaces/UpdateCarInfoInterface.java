/*
 * Posts an edited car record with the user token to sh/car/update. The updated car the server
 * returns is decoded from the "car" field in success and passed to uploadCarSuccess.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.CarInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCarInfoInterface extends BaseInterface {

	public UpdateCarInfoInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void request(String data) {
		RequestParams params = new RequestParams();
		params.put("token", NiuerApplication.getInstance().getUserToken());
		params.put("car_info", data);
		String url = "sh/car/update";
		VelviVioBaseClient.post(context, url, params,
				new JsonAsyncHttpResponseHandler() {

					@Override
					public void success(JSONObject response)
							throws JSONException {
						// Decoding happens in success, so a missing car field throws a
						// JSONException, which the base class turns into uploadCarFailure with
						// JSON_FAILURE.
						String carInfo = response.getString("car");
						CarInfo car = gson.fromJson(carInfo,
								new TypeToken<CarInfo>() {}.getType());
						listener.uploadCarSuccess(car);
					}

					@Override
					public void failure(String content, int code) {
						listener.uploadCarFailure(content, code);
					}
				});

	}

}
