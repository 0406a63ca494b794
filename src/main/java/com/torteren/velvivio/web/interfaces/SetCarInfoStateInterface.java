/*
 * Posts a new state for a car to sh/car/state, optionally with a price and phone. The result is
 * reported through the listener method that matches the requested state. The two short overloads
 * build the parameters and pass them with the state to the third, whose handler closes over state
 * to pick the callback on both success and failure.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.CarInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SetCarInfoStateInterface extends BaseInterface {

	public SetCarInfoStateInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void request(int carId, int state) {
		RequestParams params = new RequestParams();
		params.put("car_id", "" + carId);
		params.put("state", "" + state);
		request(params, state);
	}
	
	public void request(int carId, int state, float price, String phone) {
		RequestParams params = new RequestParams();
		params.put("car_id", "" + carId);
		params.put("state", "" + state);
		// The float is turned into text by concatenation, so 12.5f is sent as "12.5".
		params.put("price", "" + price);
		params.put("phone", "" + phone);
		request(params, state);
	}

	/**
	 * Here state only selects the listener callback; this method does not add it to params.
	 */
	public void request(RequestParams params, final int state) {
		String url = "sh/car/state";
		VelviVioBaseClient.post(context, url, params,
				new JsonAsyncHttpResponseHandler() {

					@Override
					public void success(JSONObject response)
							throws JSONException {
						// A state that matches none of these cases gets no callback on success;
						// the failure switch below behaves the same way.
						switch (state) {
						case CarInfo.STATE_SUCCESS_BY_NIU_XIAO_ER :
							listener.setCarInfoStateTradeXiaoErSuccess();
							break;
						case CarInfo.STATE_SUCCESS :
							listener.setCarInfoStateTradeSuccess();
							break;
						case CarInfo.STATE_UP :
							listener.setCarInfoStateUpSuccess();
							break;
						case CarInfo.STATE_DOWN :
							listener.setCarInfoStateDownSuccess();
							break;
						case CarInfo.STATE_DELETED :
							listener.setCarInfoStateDeleteSuccess();
							break;
						}
					}

					@Override
					public void failure(String content, int code) {
						switch (state) {
						case CarInfo.STATE_SUCCESS_BY_NIU_XIAO_ER :
							listener.setCarInfoStateTradeXiaoErFailure(content,
									code);
							break;
						case CarInfo.STATE_SUCCESS :
							listener.setCarInfoStateTradeFailure(content, code);
							break;
						case CarInfo.STATE_UP :
							listener.setCarInfoStateUpFailure(content, code);
							break;
						case CarInfo.STATE_DOWN :
							listener.setCarInfoStateDownFailure(content, code);
							break;
						case CarInfo.STATE_DELETED :
							listener.setCarInfoStateDeleteFailure(content, code);
							break;
						}
					}
				});

	}
}
