package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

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
		params.put("price", "" + price);
		params.put("phone", "" + phone);
		request(params, state);
	}

	public void request(RequestParams params, final int state) {
		String url = "sh/car/state";
		VelviVioBaseClient.post(context, url, params,
				new JsonAsyncHttpResponseHandler() {

					@Override
					public void success(JSONObject response)
							throws JSONException {
						switch (state) {
						case 4 :
							listener.setCarInfoStateTradeXiaoErSuccess();
							break;
						case 3 :
							listener.setCarInfoStateTradeSuccess();
							break;
						case 1 :
							listener.setCarInfoStateUpSuccess();
							break;
						case 0 :
							listener.setCarInfoStateDownSuccess();
							break;
						case 5 :
							listener.setCarInfoStateDeleteSuccess();
							break;
						}
					}

					@Override
					public void failure(String content, int code) {
						switch (state) {
						case 4 :
							listener.setCarInfoStateTradeXiaoErFailure(content,
									code);
							break;
						case 3 :
							listener.setCarInfoStateTradeFailure(content, code);
							break;
						case 1 :
							listener.setCarInfoStateUpFailure(content, code);
							break;
						case 0 :
							listener.setCarInfoStateDownFailure(content, code);
							break;
						case 5 :
							listener.setCarInfoStateDeleteFailure(content, code);
							break;
						}
					}
				});

	}
}
