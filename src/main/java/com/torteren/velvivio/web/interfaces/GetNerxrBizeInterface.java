/*
 * Fetches the biz_list array from sh/niuxr/biz_list and hands it to the listener as
 * NiuROfNiuxrInfo objects. Gson parsing fills a field in the parse callback, and success passes
 * the field on and sets it back to null. failure forwards only the message and code.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.NiuROfNiuxrInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNerxrBizeInterface extends BaseInterface {
	
	List<NiuROfNiuxrInfo> niurenList;
	
	public GetNerxrBizeInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void request(){
		String url = "sh/niuxr/biz_list";
		RequestParams params = new RequestParams();
		params.put("page", "1");
		params.put("count", "0");
		VelviVioBaseClient.get(context, url, null, new JsonAsyncHttpResponseHandler() {
			
			@Override
			protected void onParseJsonResponse(JSONObject response) throws JSONException {
				// getString throws JSONException when biz_list is missing, leaving the list field
				// unchanged.
				String bizListStr = response.getString("biz_list");
				niurenList = gson.fromJson(bizListStr, new TypeToken<List<NiuROfNiuxrInfo>>(){}.getType());
			}
			
			@Override
			public void success(JSONObject result) throws JSONException {
				listener.getNerxrOurBizSuccess(niurenList);
				niurenList = null;
			}
			
			@Override
			public void failure(String content, int code) {
				listener.getNerxrOurBizFailure(content, code);
			}
		});
	}

}
