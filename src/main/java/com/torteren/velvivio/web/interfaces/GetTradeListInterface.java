/*
 * Loads a page of deals from sh/deal/list together with a list of business users and hands both to
 * the listener. Both strings are read from the response before either is parsed, so a missing
 * deal_list or biz_list stops the parse before any field is set. success passes the two fields on
 * and clears them.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.TradeInfo;
import com.torteren.velvivio.web.entity.UserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTradeListInterface extends BaseInterface {

	List<TradeInfo> tradeInfoList;
	
	/**
	 * Business users that come with the deals, parsed as UserInfo from biz_list.
	 */
	List<UserInfo> bizList;
	
	public GetTradeListInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void request(int page, int count){
		RequestParams params = new RequestParams();
		params.put("page", "" + page);
		params.put("count", "" + count);
		String url = "sh/deal/list";
		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

			@Override
			protected void onParseJsonResponse(JSONObject response) throws JSONException {
				String tradeInfos = response.getString("deal_list");
				String bizStr = response.getString("biz_list");
				tradeInfoList = gson.fromJson(tradeInfos, new TypeToken<List<TradeInfo>>(){}.getType());
				bizList = gson.fromJson(bizStr, new TypeToken<List<UserInfo>>(){}.getType());
			}

			@Override
			public void success(JSONObject result) throws JSONException {
				listener.getTradeListSuccess(tradeInfoList, bizList);
				tradeInfoList = null;
				bizList = null;
			}

			@Override
			public void failure(String content, int code) {
				listener.getTradeListFailure(content, code);
			}
		});
	}

}
