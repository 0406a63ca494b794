/*
 * Loads one essence article together with its publisher and a list of cars, and passes all three
 * to the listener in a single callback.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.EssenceArticle;
import com.torteren.velvivio.web.entity.UserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEssenceArticleInfoInterface extends BaseInterface{

	public GetEssenceArticleInfoInterface(HttpListener listener, Context context) {
		super(listener, context);
	}
	
	/**
	 * page and count are sent along with article_id. Only "cars" is parsed as a list, while
	 * "pub_user" and "article" each parse to a single object.
	 */
	public void request(int articleId, int page, int count){
		RequestParams params = new RequestParams();
		params.put("article_id", "" + articleId);
		params.put("page", "" + page);
		params.put("count", "" + count);
		final String url = "sh/essence_article/info";
		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler(){
			
			@Override
			public void success(JSONObject result) throws JSONException {
				// All three keys are required. A missing one throws at getString, so the success
				// callback gets either the whole response or is not reached at all.
				String cars = result.getString("cars");
				List<CarInfo> carInfoList = gson.fromJson(cars, new TypeToken<List<CarInfo>>(){}.getType());
				
				String userInfoStr = result.getString("pub_user");
				UserInfo userInfo = gson.fromJson(userInfoStr, new TypeToken<UserInfo>(){}.getType());
				
				String articleStr = result.getString("article");
				EssenceArticle article = gson.fromJson(articleStr, new TypeToken<EssenceArticle>(){}.getType());
				listener.getEssenceArticleInfoSuccess(carInfoList, userInfo, article);
			}

			@Override
			public void failure(String content, int code) {
				listener.getEssenceArticleInfoFailure(content, code);
			}
		});
	}

}
