/*
 * Sends a login POST to sh/login with either an account name or a phone number plus a password.
 * The listener gets loginSuccess with the decoded user and token, or loginFailure with the message
 * and code that JsonAsyncHttpResponseHandler produced.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInterface extends BaseInterface {

    public LoginInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void accLogin(String acc, String password) {
		RequestParams params = new RequestParams();
		params.put("user_name", acc);
		params.put("password", password);
		request(params);
	}

	public void mobileLogin(String phone, String password) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("password", password);
		request(params);
	}

	private void request(RequestParams params) {
		String url = "sh/login";
		VelviVioBaseClient.post(context, url, params,
				new JsonAsyncHttpResponseHandler() {
					@Override
					public void success(JSONObject json) throws JSONException {
						// A missing token or user field throws here, which the base handler turns
						// into loginFailure with JSON_FAILURE.
						String token = json.getString("token");
						String infoJson = json.getString("user");
						UserInfo info = gson.fromJson(infoJson,
								new TypeToken<UserInfo>() {}.getType());
						listener.loginSuccess(info, token);
					}

					@Override
					public void failure(String errorMsg, int code) {
						listener.loginFailure(errorMsg, code);
					}
				});
	}

}
