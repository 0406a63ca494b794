/*
 * Fetches cars similar to a given car in three ways (same series, similar price and same level)
 * from three sh/similar_car endpoints, each paged by page and count. Each request parses its cars
 * into its own list field and reports it to the listener together with the shared recommended user
 * list. None of these fields is reset after success, so each keeps the last page it received.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.UserInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSimilarCarInfoListInterface extends BaseInterface {
	
	List<CarInfo> seriesList;
	
	List<CarInfo> priceList;
	
	List<CarInfo> levelList;
	
	/**
	 * Shared by all three requests. rec_biz_list is parsed only while this list is null or empty,
	 * so the first non-empty result is reused by later calls and the recommendations in later
	 * responses are ignored.
	 */
	List<UserInfo> userInfoList;

	public GetSimilarCarInfoListInterface(HttpListener listener, Context context) {
		super(listener, context);
	}
	
	/**
	 * Example: requestSeries(12, 1, 10) sends car_id "12", page "1" and count "10" to
	 * sh/similar_car/series.
	 */
	public void requestSeries(int carId, int page, int count){
		RequestParams params = new RequestParams();
		params.put("car_id", "" + carId);
		params.put("page", "" + page);
		params.put("count", "" + count);
		String url = "sh/similar_car/series";
		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

			@Override
			protected void onParseJsonResponse(JSONObject response) throws JSONException {
				String cars = response.getString("cars");
				seriesList = gson.fromJson(cars, new TypeToken<List<CarInfo>>(){}.getType());
				// When the list is already filled, rec_biz_list is not read at all, so a response
				// without that key still parses.
				if(null == userInfoList || userInfoList.size() == 0){
					String users = response.getString("rec_biz_list");
					userInfoList = gson.fromJson(users, new TypeToken<List<UserInfo>>(){}.getType());
				}
			}

			@Override
			public void success(JSONObject result) throws JSONException {
				listener.getSimilarSeriesCarInfoListSuccess(seriesList, userInfoList);
			}

			@Override
			public void failure(String content, int code) {
				listener.getSimilarSeriesCarInfoListFailure(content, code);
			}
		});
	}
	
	public void requestPrice(int carId, int page, int count){
		RequestParams params = new RequestParams();
		params.put("car_id", "" + carId);
		params.put("page", "" + page);
		params.put("count", "" + count);
		String url = "sh/similar_car/price";
		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

			@Override
			protected void onParseJsonResponse(JSONObject response) throws JSONException {
				String cars = response.getString("cars");
				priceList = gson.fromJson(cars, new TypeToken<List<CarInfo>>(){}.getType());
				// Same rule as in requestSeries: a user list from any earlier request on this
				// instance is kept.
				if(null == userInfoList || userInfoList.size() == 0){
					String users = response.getString("rec_biz_list");
					userInfoList = gson.fromJson(users, new TypeToken<List<UserInfo>>(){}.getType());
				}
			}

			@Override
			public void success(JSONObject result) throws JSONException {
				listener.getSimilarPriceCarInfoListSuccess(priceList, userInfoList);
			}

			@Override
			public void failure(String content, int code) {
				listener.getSimilarPriceCarInfoListFailure(content, code);
			}
		});
	}
	
	public void requestLevel(int carId, int page, int count){
		RequestParams params = new RequestParams();
		params.put("car_id", "" + carId);
		params.put("page", "" + page);
		params.put("count", "" + count);
		String url = "sh/similar_car/level";
		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

			@Override
			protected void onParseJsonResponse(JSONObject response) throws JSONException {
				String cars = response.getString("cars");
				levelList = gson.fromJson(cars, new TypeToken<List<CarInfo>>(){}.getType());
				// Same rule again; an empty list left by a previous response causes rec_biz_list
				// to be read and to replace it.
				if(null == userInfoList || userInfoList.size() == 0){
					String users = response.getString("rec_biz_list");
					userInfoList = gson.fromJson(users, new TypeToken<List<UserInfo>>(){}.getType());
				}
			}

			@Override
			public void success(JSONObject result) throws JSONException {
				listener.getSimilarLevelCarInfoListSuccess(levelList, userInfoList);
			}

			@Override
			public void failure(String content, int code) {
				listener.getSimilarLevelCarInfoListFailure(content, code);
			}
		});
	}
	
}
