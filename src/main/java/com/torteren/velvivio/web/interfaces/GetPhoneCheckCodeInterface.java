/*
 * Asks the server to send a verification code to a phone number by POSTing it to sh/verify. No
 * response body is parsed; success just notifies the listener, and failure passes on the message
 * and code.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPhoneCheckCodeInterface extends BaseInterface {

	public GetPhoneCheckCodeInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void request(String phone){
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		String url = "sh/verify";
		VelviVioBaseClient.post(context, url, params, new JsonAsyncHttpResponseHandler() {
			
			@Override
			public void success(JSONObject result) throws JSONException {
				listener.getPhoneCheckCodeSuccess();
			}
			
			@Override
			public void failure(String content, int code) {
				listener.getPhoneCheckCodeFailure(content, code);
			}
		});
	}
	
}
