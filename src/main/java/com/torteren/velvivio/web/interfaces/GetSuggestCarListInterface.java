/*
 * Fetches cars recommended for a given car from sh/car/recommend and passes them to the listener.
 * The cars value is parsed into a CarInfo list field in the parse callback, then read by success
 * and set to null. failure forwards only the message and code.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.CarInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSuggestCarListInterface extends BaseInterface {

	List<CarInfo> carInfoList;
	
	public GetSuggestCarListInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	/**
	 * carId is sent as the car_id parameter in decimal, so 42 becomes "42".
	 */
	public void request(int carId){
		RequestParams params = new RequestParams();
		params.put("car_id", "" + carId);
		String url = "sh/car/recommend";
		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {
			
			@Override
			protected void onParseJsonResponse(JSONObject response) throws JSONException {
				String str = response.getString("cars");
				carInfoList = gson.fromJson(str, new TypeToken<List<CarInfo>>(){}.getType());
			}
			
			@Override
			public void success(JSONObject result) throws JSONException {
				listener.getSuggestCarListSuccess(carInfoList);
				carInfoList = null;
			}
			
			@Override
			public void failure(String content, int code) {
				listener.getSuggestCarListFailure(content, code);
			}
		});
	}
	
}
