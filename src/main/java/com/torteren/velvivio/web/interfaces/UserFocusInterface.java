/*
 * Adds or removes a follow on another user by posting that user's user_id, and reports the outcome
 * through the listener's focus add or delete callbacks. The two methods differ only in endpoint
 * and callbacks. Neither one reads the response body.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFocusInterface extends BaseInterface {
	public UserFocusInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void requestAdd(int user_id){
		RequestParams rp = new RequestParams();
		// The id is sent as its decimal string, so 7 becomes "7".
		rp.put("user_id", user_id+"");
		String uri = "sh/user/focus/add";
		VelviVioBaseClient.post(context,uri, rp, new JsonAsyncHttpResponseHandler(){

			@Override
			public void success(JSONObject json) throws JSONException {
				listener.addUserFocusSuccess();
			}

			@Override
			public void failure(String msg, int statusCode) {
				listener.addUserFocusFailure(msg, statusCode);
			}
			
		});
	}
	/**
	 * This mirrors requestAdd and only swaps the endpoint to "del" and the listener callbacks.
	 */
	public void requestDelete(int user_id){
		RequestParams rp = new RequestParams();
		rp.put("user_id", user_id+"");
		String uri = "sh/user/focus/del";
		VelviVioBaseClient.post(context,uri, rp, new JsonAsyncHttpResponseHandler(){

			@Override
			public void success(JSONObject json) throws JSONException {
				listener.delUserFocusSuccess();
			}

			@Override
			public void failure(String msg, int statusCode) {
				listener.delUserFocusFailure(msg, statusCode);
			}
			
		});
	}
	
}
