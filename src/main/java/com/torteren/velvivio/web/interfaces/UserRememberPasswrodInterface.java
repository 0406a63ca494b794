/*
 * Sends a phone number, password and code to "sh/password" and reports the result through the
 * listener's passwrod callbacks. The reply body is not read.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRememberPasswrodInterface extends BaseInterface{

	public UserRememberPasswrodInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	/**
	 * It takes the same parameters as UserRegisterInterface.request, but success decodes no token
	 * or user.
	 */
	public void request(String phone,String password,String code){
		RequestParams rp = new RequestParams();
		rp.put("phone", phone);
		rp.put("password", password);
		rp.put("code", code);
		String uri = "sh/password";
		VelviVioBaseClient.post(context,uri, rp, new JsonAsyncHttpResponseHandler(){
			
			@Override
			public void success(JSONObject json) throws JSONException {
				listener.passwrodSuccess();
			}

			@Override
			public void failure(String msg, int statusCode) {
				listener.passwrodFailure(msg, statusCode);
			}
			
		});
	}
	
}
