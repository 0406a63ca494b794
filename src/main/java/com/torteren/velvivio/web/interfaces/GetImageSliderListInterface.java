/*
 * Loads the image slider items from sh/wheel with no query parameters and reports them to the
 * listener. While parsing, it also writes the raw wheel JSON string to the HTTP cache table, so
 * the cached copy is stored before success delivers the list.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.db.HttpCacheTable;
import com.torteren.velvivio.web.entity.ImageItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetImageSliderListInterface extends BaseInterface {
	
	List<ImageItem> imageItemList;

	public GetImageSliderListInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void request(){
		String url = "sh/wheel";
		VelviVioBaseClient.get(context, url, null, new JsonAsyncHttpResponseHandler() {
			
			@Override
			protected void onParseJsonResponse(JSONObject response) throws JSONException {
				String str = response.getString("wheel");
				imageItemList = gson.fromJson(str, new TypeToken<List<ImageItem>>() {}.getType());
				// The raw string is cached, not the parsed list, so whoever reads the cache must
				// parse it again as a list of ImageItem.
				HttpCacheTable cache = new HttpCacheTable(context);
				cache.setValue(HttpCacheTable.KEY_IMAGE_SLIDER_LIST, str);
			}
			
			@Override
			public void success(JSONObject result) throws JSONException {
				listener.getImageSliderListSuccess(imageItemList);
				imageItemList = null;
			}
			
			@Override
			public void failure(String content, int code) {
				listener.getImageSliderListFailure(content, code);
				imageItemList = null;
			}
		});
	}
	
}
