/*
 * Posts a wanted-car entry to sh/user/intent/add with name, city, budget, brand, series and model
 * ids and a description, and reports the outcome to the listener. The short overload sends no
 * phone or code.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加想买的车
 */
public class AddCarInfoBuyInterface extends BaseInterface {

	public AddCarInfoBuyInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void request(String real_name, int city_id, float budget,
			int brand_id, int series_id, int model_id, String description) {
		request(real_name, city_id, budget, brand_id, series_id, model_id,
				description, null, null);
	}

	/**
	 * Numbers are sent as text, so a budget of 12.5f becomes "12.5" and 12f becomes "12.0". Phone
	 * and code are added only when phone is non-null, so code goes with phone even if code itself
	 * is null.
	 */
	public void request(String real_name, int city_id, float budget,
			int brand_id, int series_id, int model_id, String description,
			String phone, String code) {
		RequestParams params = new RequestParams();
		params.put("real_name", real_name);
		params.put("city", "" + city_id);
		params.put("budget", "" + budget);
		params.put("brand_id", "" + brand_id);
		params.put("series_id", "" + series_id);
		params.put("model_id", "" + model_id);
		params.put("description", description);
		if (phone != null) {
			params.put("phone", phone);
			params.put("code", code);
		}
		String url = "sh/user/intent/add";
		VelviVioBaseClient.post(context, url, params,
				new JsonAsyncHttpResponseHandler() {

					// Success carries no data; the response body is not read.
					@Override
					public void success(JSONObject result) throws JSONException {
						listener.addCarInfoBuySuccess();
					}

					@Override
					public void failure(String errorMsg, int errorCode) {
						listener.addCarInfoBuyFailure(errorMsg, errorCode);
					}

				});
	}

}
