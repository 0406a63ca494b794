/*
 * Resolves a latitude/longitude pair to city entries and passes the first two entries to the
 * listener as separate arguments.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.ConfigItem;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCityLocationInterface extends BaseInterface{
	
	List<ConfigItem> list;

	public GetCityLocationInterface(HttpListener listener, Context context) {
		super(listener, context);
	}
	
	public void request(double lat, double lon){
		RequestParams params = new RequestParams();
		// Locale.US keeps the decimal separator a dot whatever the device locale, and %.6f fixes
		// six decimal places, so 31.2 is sent as 31.200000.
		params.put("lat", String.format(Locale.US, "%.6f", lat));
		params.put("lon", String.format(Locale.US, "%.6f", lon));
		final String url = "sh/location";
		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler(){

			@Override
			protected void onParseJsonResponse(JSONObject response)
					throws JSONException {
				String str = response.getString("city");
				list = gson.fromJson(str, new TypeToken<List<ConfigItem>>(){}.getType());
			}

			@Override
			public void success(JSONObject result) throws JSONException {
				// Expects "city" to hold at least two ConfigItems; a shorter list makes list.get
				// throw before the listener is called.
				listener.getCityLocationSuccess(list.get(0), list.get(1));
			}

			@Override
			public void failure(String content, int code) {
				listener.getCityLocationFailure(content, code);
			}
		});
	}

}
