/*
 * Triggers an SMS of a given type through a GET to sh/sms and tells the listener whether it
 * succeeded; nothing is parsed from the reply.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSmsInterface extends BaseInterface {
	
	/**
	 * Type codes for request; the value is sent as its decimal string, so TYPE_CAR_BUY goes out as
	 * "3".
	 */
	public static final int TYPE_RING = 1;
	
	public static final int TYPE_CONSULT = 2;
	
	public static final int TYPE_CAR_BUY = 3;

	public GetSmsInterface(HttpListener listener, Context context) {
		super(listener, context);
	}
	
	public void request(int type){
		RequestParams params = new RequestParams();
		params.put("type", "" + type);
		String url = "sh/sms";
		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {
			
			@Override
			public void success(JSONObject result) throws JSONException {
				listener.getSmsSuccess();
			}
			
			@Override
			public void failure(String content, int code) {
				listener.getSmsFailure(content, code);
			}
		});
	}

}
