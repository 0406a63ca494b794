/*
 * Adds, removes and lists a user's favourite cars through three endpoints, reporting each outcome
 * to the listener. Add and delete post car_id and ignore the response body. requestList reads a
 * page with GET and uses the carInfoList field to carry the parsed list from the parse step to the
 * success step.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.CarInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车源收藏
 */
public class CarInfoFavorInterface extends BaseInterface {
	/**
	 * Holds the parsed favourites between onParseJsonResponse and success; it is null again once
	 * success has passed it on.
	 */
	List<CarInfo> carInfoList;

	public CarInfoFavorInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void requestAdd(int car_id) {
		RequestParams params = new RequestParams();
		params.put("car_id", "" + car_id);
		String url = "sh/car/favor/add";
		VelviVioBaseClient.post(context, url, params,
				new JsonAsyncHttpResponseHandler() {

					@Override
					public void success(JSONObject result) throws JSONException {
						listener.addCarInfoFavorSuccess();
					}

					@Override
					public void failure(String errorMsg, int errorCode) {
						listener.addCarInfoFavorFailure(errorMsg, errorCode);
					}

				});
	}

	public void requestDelete(int car_id) {
		RequestParams params = new RequestParams();
		params.put("car_id", "" + car_id);
		String url = "sh/car/favor/del";
		VelviVioBaseClient.post(context, url, params,
				new JsonAsyncHttpResponseHandler() {

					@Override
					public void success(JSONObject result) throws JSONException {
						listener.deleteCarInfoFavorSuccess();
					}

					@Override
					public void failure(String errorMsg, int errorCode) {
						listener.deleteCarInfoFavorFailure(errorMsg, errorCode);
					}

				});
	}

	/**
	 * page, count and userId are all sent as decimal strings.
	 */
	public void requestList(int userId, int page, int count) {
		RequestParams params = new RequestParams();
		params.put("page", "" + page);
		params.put("count", "" + count);
		params.put("user_id", "" + userId);
		String url = "sh/user/favor/list";
		VelviVioBaseClient.get(context, url, params,
				new JsonAsyncHttpResponseHandler() {

					@Override
					public void onParseJsonResponse(JSONObject response)
							throws JSONException {
						// favor_list is read as a string, then Gson turns it into CarInfo objects;
						// org.json getString throws JSONException if the key is absent.
						String carInfoStr = response.getString("favor_list");
						carInfoList = gson.fromJson(carInfoStr,
								new TypeToken<List<CarInfo>>() {
								}.getType());
					}

					@Override
					public void success(JSONObject result) throws JSONException {
						listener.getCarInfoFavorListSuccess(carInfoList);
						// Cleared after the listener gets the list, so the next list request
						// starts from null.
						carInfoList = null;
					}

					@Override
					public void failure(String errorMsg, int errorCode) {
						// failure leaves carInfoList untouched.
						listener.getCarInfoFavorListFailure(errorMsg, errorCode);
					}

				});
	}
}
