/*
 * Posts a price offer on a car to sh/car/offer/add with city, car id, price and name, and reports
 * the outcome to the listener. Phone and code are sent only when phone is non-null, and the short
 * overload leaves both out.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交车源报价
 */
public class AddCarOfferInterface extends BaseInterface {
	public AddCarOfferInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void request(String city, int car_id, float price, String real_name) {
		request(city, car_id, price, real_name, null, null);
	}

	/**
	 * price goes as float text, so 8.8f is sent as "8.8" and 9f as "9.0"; city is sent exactly as
	 * passed.
	 */
	public void request(String city, int car_id, float price, String real_name,
			String phone, String code) {
		String url = "sh/car/offer/add";
		RequestParams params = new RequestParams();
		params.put("car_id", "" + car_id);
		params.put("city", city);
		params.put("price", "" + price);
		params.put("real_name", real_name);
		if (phone != null) {
			params.put("phone", phone);
			params.put("code", code);
		}
		VelviVioBaseClient.post(context, url, params,
				new JsonAsyncHttpResponseHandler() {

					// the response body carries nothing to parse
					@Override
					protected void onParseJsonResponse(JSONObject response)
							throws JSONException {
					}

					// Nothing was parsed, so the listener gets only the signal of success.
					@Override
					public void success(JSONObject result) throws JSONException {
						listener.addCarOfferSuccess();
					}

					@Override
					public void failure(String errorMsg, int errorCode) {
						listener.addCarOfferFailure(errorMsg, errorCode);
					}

				});
	}
}
