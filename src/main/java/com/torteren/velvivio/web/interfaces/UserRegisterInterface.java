/*
 * Registers an account from a phone number, a password and a code. On success, the reply's "token"
 * string and its "user" value, decoded by Gson into a UserInfo, go to listener.registerSuccess.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.Gson;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterInterface extends BaseInterface{

	public UserRegisterInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void request(String phone,String password,String code){
		RequestParams rp = new RequestParams();
		rp.put("phone", phone);
		rp.put("password", password);
		rp.put("code", code);
		String uri = "sh/register";
		VelviVioBaseClient.post(context,uri, rp, new JsonAsyncHttpResponseHandler(){
			
			@Override
			public void success(JSONObject json) throws JSONException {
				// getString throws JSONException if "token" or "user" is missing, so
				// registerSuccess is not reached in that case.
				String token = json.getString("token");
				String user = json.getString("user");
				// A fresh Gson is built for each reply here, instead of using the gson field that
				// UserCommentInterface uses.
				Gson gson = new Gson();
				UserInfo userInfo = gson.fromJson(user, UserInfo.class);
				listener.registerSuccess(token, userInfo);
			}

			@Override
			public void failure(String msg, int statusCode) {
				listener.registerFailure(msg, statusCode);
			}
			
		});
	}
	
}
