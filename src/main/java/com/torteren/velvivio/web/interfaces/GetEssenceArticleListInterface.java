/*
 * Fetches a page of essence articles plus a second list read from "my_article_list", and passes
 * both lists to the listener together.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.EssenceArticle;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEssenceArticleListInterface extends BaseInterface{
	
	List<EssenceArticle> essenceArticleList;
	List<EssenceArticle> myArticleList;

	public GetEssenceArticleListInterface(HttpListener listener, Context context) {
		super(listener, context);
	}
	
	/**
	 * page and count are sent as decimal strings. Both lists are parsed into fields during
	 * onParseJsonResponse and read back in success.
	 */
	public void request(int page, int count){
		RequestParams params = new RequestParams();
		params.put("page", "" + page);
		params.put("count", "" + count);
		final String url = "sh/essence_article/list";
		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler(){
			
			@Override
			protected void onParseJsonResponse(JSONObject response)
					throws JSONException {
				// Both "article_list" and "my_article_list" are required; getString throws if
				// either is missing.
				String str = response.getString("article_list");
				essenceArticleList = gson.fromJson(str, new TypeToken<List<EssenceArticle>>(){}.getType());
				
				String myArticlesJson = response.getString("my_article_list");
				myArticleList = gson.fromJson(myArticlesJson, new TypeToken<List<EssenceArticle>>(){}.getType());
			}
			
			@Override
			public void success(JSONObject result) throws JSONException {
				listener.getEssenceArticleListSuccess(essenceArticleList, myArticleList);
				// The fields are reset after delivery so the instance does not keep the delivered
				// lists.
				essenceArticleList = null;
				myArticleList = null;
			}

			@Override
			public void failure(String content, int code) {
				listener.getEssenceArticleListFailure(content, code);
			}
		});
	}

}
