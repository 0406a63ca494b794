/*
 * Posts a case show for a car to sh/show/put, packing car id, text and picture URLs into one JSON
 * string under the show parameter, and reports the result to the listener.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加案例晒单
 */
public class CarAddShowInterface extends BaseInterface {

	public CarAddShowInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void request(int car_id, String content, ArrayList<String> pictures) {
		String url = "sh/show/put";

		RequestParams params = new RequestParams();
		try {
			JSONObject showObject = new JSONObject();
			// car_id is stored as a JSON string, e.g. "15", while the essence article stores it as
			// a number.
			showObject.put("car_id", "" + car_id);
			showObject.put("content", content);
			JSONArray jsonArray = new JSONArray();
			// Picture URLs keep list order; an empty list gives an empty picture array.
			for (String picUrl : pictures) 
				jsonArray.put(picUrl);
			
			showObject.put("picture", jsonArray);
			params.put("show", showObject.toString());
		} catch (JSONException e) {

		}
		VelviVioBaseClient.post(context, url, params,
				new JsonAsyncHttpResponseHandler() {

					@Override
					public void success(JSONObject result) throws JSONException {
						listener.sendCaseShowSuccess();
					}

					// Only the message reaches the listener; errorCode is dropped here.
					@Override
					public void failure(String errorMsg, int errorCode) {
						listener.sendCaseShowFailure(errorMsg);
					}
				});

	}

}
