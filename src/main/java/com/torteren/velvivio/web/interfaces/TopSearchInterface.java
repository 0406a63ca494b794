/*
 * Fetches the list of top search terms from sh/car/top_search and hands it to the listener. Unlike
 * the other handlers, this one stores the decoded list on the interface object itself. The list is
 * set in onParseJsonResponse and cleared after getTopSearchSuccess.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.TopSearchTerm;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopSearchInterface extends BaseInterface {

	public TopSearchInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	/**
	 * Shared by every request made through this instance.
	 */
	List<TopSearchTerm> termList;

	public void request() {
		RequestParams params = new RequestParams();
		params.put("token", NiuerApplication.getInstance().getUserToken());
		String url = "sh/car/top_search";
		VelviVioBaseClient.get(context, url, params,
				new JsonAsyncHttpResponseHandler() {

					@Override
					protected void onParseJsonResponse(JSONObject response)
							throws JSONException {
						// top_search_list is required; if it is missing, getString throws out of
						// parseResponse.
						String termsJson = response.getString("top_search_list");
						termList = gson.fromJson(termsJson,
								new TypeToken<List<TopSearchTerm>>() {}.getType());
					}

					@Override
					public void success(JSONObject response)
							throws JSONException {
						listener.getTopSearchSuccess(termList);
						termList = null;
					}

					@Override
					public void failure(String content, int code) {
						listener.getTopSearchFailure(content, code);
					}
				});

	}

}
