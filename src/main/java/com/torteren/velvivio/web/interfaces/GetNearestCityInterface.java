/*
 * Asks sh/nearest_car_city for the city nearest to a given one and returns both cities to the
 * listener. The response city object is parsed into a field, which success passes along with the
 * requested city and then clears.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.ConfigItem;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNearestCityInterface extends BaseInterface {

	ConfigItem rspCity;
	
	public GetNearestCityInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	/**
	 * reqCity is final because the callback hands it back on success; a null reqCity throws at
	 * getId before any request is made.
	 */
	public void request(final ConfigItem reqCity){
		RequestParams params = new RequestParams();
		params.put("city", reqCity.getId());
		String url = "sh/nearest_car_city";
		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {
			
			@Override
			protected void onParseJsonResponse(JSONObject response) throws JSONException {
				String str = response.getString("city");
				rspCity = gson.fromJson(str, new TypeToken<ConfigItem>() {}.getType());
			}
			
			@Override
			public void success(JSONObject result) throws JSONException {
				listener.getNearestCitySuccess(reqCity, rspCity);
				rspCity = null;
			}
			
			@Override
			public void failure(String content, int code) {
				listener.getNearestCityFailure(content, code);
			}
		});
	}

}
