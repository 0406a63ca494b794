/*
 * Fetches one page of the users in the focus list from sh/user/focus/list and hands them to the
 * listener. The parse callback turns the focus_list string into UserInfo objects and keeps them in
 * a field. success passes that field on and clears it.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.UserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFocusListInterface extends BaseInterface {

	/**
	 * Holds the parsed list only between the parse callback and success; it is set back to null
	 * once the listener has it.
	 */
	List<UserInfo> userInfoList;
	
	public GetFocusListInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void request(int page, int count){
		RequestParams params = new RequestParams();
		params.put("page", "" + page);
		params.put("count", "" + count);
		String url = "sh/user/focus/list";
		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

			@Override
			protected void onParseJsonResponse(JSONObject response) throws JSONException {
				String userInfoStr = response.getString("focus_list");
				userInfoList = gson.fromJson(userInfoStr, new TypeToken<List<UserInfo>>(){}.getType());
			}

			@Override
			public void success(JSONObject result) throws JSONException {
				listener.getUserFocusListSuccess(userInfoList);
				userInfoList = null;
			}

			@Override
			public void failure(String content, int code) {
				listener.getUserFocusListFailure(content, code);
			}
		});
	}
	
}
