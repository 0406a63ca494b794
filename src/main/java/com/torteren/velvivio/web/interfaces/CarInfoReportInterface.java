/*
 * Posts a complaint about a car to sh/car/report with its id, a numeric reason and description
 * text, and reports success or failure to the listener without reading the response.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉车源信息
 */
public class CarInfoReportInterface extends BaseInterface {

	public CarInfoReportInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	/**
	 * reason is sent as decimal text, so 2 becomes "2"; description is passed through unchanged.
	 */
	public void request(int car_id, int reason, String description) {
		RequestParams params = new RequestParams();
		params.put("car_id", "" + car_id);
		params.put("reason", "" + reason);
		params.put("description", description);
		String url = "sh/car/report";
		VelviVioBaseClient.post(context, url, params,
				new JsonAsyncHttpResponseHandler() {

					@Override
					public void success(JSONObject result) throws JSONException {
						listener.reportCarInfoSuccess();
					}

					@Override
					public void failure(String errorMsg, int errorCode) {
						listener.reportCarInfoFailure(errorMsg, errorCode);

					}

				});
	}

}
