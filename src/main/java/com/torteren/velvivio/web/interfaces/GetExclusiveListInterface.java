/*
 * Fetches a page of special services and an optional ad, and passes both to the listener, or
 * forwards the error message and code.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.AdObj;
import com.torteren.velvivio.web.entity.SpecialServiceObj;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetExclusiveListInterface extends BaseInterface{
	
	List<SpecialServiceObj> specialServiceObjList;
    AdObj adObj;

	public GetExclusiveListInterface(HttpListener listener, Context context) {
		super(listener, context);
	}
	
	/**
	 * page and count are sent as decimal strings. The parsed list and ad are held in fields until
	 * success passes them on.
	 */
	public void request(int page, int count){ 
		RequestParams params = new RequestParams();
		params.put("page", "" + page);
		params.put("count", "" + count);
		final String url = "sh/special_service/list";
		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler(){
			
			@Override
			protected void onParseJsonResponse(JSONObject response)
					throws JSONException {
				// service_list must be present; without an ad the list shows no ad row.
				String servicesJson = response.getString("service_list");
				specialServiceObjList = gson.fromJson(servicesJson, new TypeToken<List<SpecialServiceObj>>(){}.getType());
				// When "ad" is absent, optString returns an empty string, which Gson turns into a
				// null AdObj. GetCarInfoListInterface instead substitutes a new AdObj.
				adObj = gson.fromJson(response.optString("ad"), AdObj.class);
			}

			@Override
			public void success(JSONObject result) throws JSONException {
				// Both fields are cleared once the listener has them, so nothing from this page
				// stays on the instance.
				listener.getSpecialServiceListSuccess(specialServiceObjList, adObj);
				specialServiceObjList = null;
                adObj = null;
			}

			@Override
			public void failure(String content, int code) {
				listener.getSpecialServiceListFailure(content, code);
			}
		});
	}

}
