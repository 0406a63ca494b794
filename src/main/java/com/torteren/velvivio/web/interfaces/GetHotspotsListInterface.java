/*
 * Requests a page of hot info entries from sh/hot_info/list and delivers them as Hotspot objects.
 * The hot_info_list value is parsed with Gson into a field during the parse callback. success
 * reads that field, gives it to the listener and resets it to null.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.Hotspot;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHotspotsListInterface extends BaseInterface {
	
	List<Hotspot> hotspotsList;

	public GetHotspotsListInterface(HttpListener listener, Context context) {
		super(listener, context);
	}
	
	/**
	 * page and count are sent as decimal strings, so page 2 and count 20 become "2" and "20".
	 */
	public void request(int page, int count){
		RequestParams params = new RequestParams();
		params.put("page", "" + page);
		params.put("count", "" + count);
		String url = "sh/hot_info/list";
		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

			@Override
			protected void onParseJsonResponse(JSONObject response) throws JSONException {
				String articleList = response.getString("hot_info_list");
				hotspotsList = gson.fromJson(articleList, new TypeToken<List<Hotspot>>(){}.getType());
			}

			@Override
			public void success(JSONObject result) throws JSONException {
				listener.getHotspotsListSuccess(hotspotsList);
				hotspotsList = null;
			}

			@Override
			public void failure(String content, int code) {
				listener.getHotspotsListFailure(content, code);
			}
		});
	}

}
