/*
 * Looks up the emission standard for a city id and passes its name and remark to the listener, or
 * forwards the error message and code.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEmissionInterface extends BaseInterface{

	public GetEmissionInterface(HttpListener listener, Context context) {
		super(listener, context);
	}
	
	public void request(int cityId){ 
		RequestParams params = new RequestParams();
		params.put("city", "" + cityId);
		final String url = "sh/emission";
		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler(){

			@Override
			public void success(JSONObject result) throws JSONException {				
				// Both keys are read from the top level of the result and both are required; a
				// missing one throws before the listener is called.
				String emission = result.getString("emission_name");
				String remark = result.getString("remark");
				listener.getEmissionSuccess(emission, remark);
			}

			@Override
			public void failure(String content, int code) {
				listener.getEmissionFailure(content, code);
			}
		});
	}

}
