/*
 * Runs a car search against sh/car/search. The result goes to the new-car or the used-car listener
 * callbacks, chosen once in the constructor from isNewCar. The handler decodes total and cars in
 * onParseJsonResponse into its own fields, and success hands those fields to the listener.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.CarInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCarInterface extends BaseInterface {

	public static final int REQUEST_TYPE_OLD_CAR = 0;
	public static final int REQUEST_TYPE_NEW_CAR = 1;
	public static final int REQUEST_TYPE_ALL_CAR = 2;
	int carType;

	public SearchCarInterface(HttpListener listener, Context context, boolean isNewCar) {
		super(listener, context);
		// Only NEW_CAR or OLD_CAR is chosen here; this value selects which listener callbacks fire
		// and is not sent to the server.
		carType = isNewCar ? REQUEST_TYPE_NEW_CAR : REQUEST_TYPE_OLD_CAR;
	}

	public void request(String word, int page, int count, int cityId, int sort) {
		RequestParams params = new RequestParams();
		params.put("word", word);
		// Every request sends REQUEST_TYPE_ALL_CAR as is_newcar, whichever carType the instance
		// has.
		params.put("is_newcar", REQUEST_TYPE_ALL_CAR);
		params.put("page", "" + page);
		params.put("count", "" + count);
		params.put("city", "" + cityId);
		params.put("sort", "" + sort);
		String url = "sh/car/search";
		VelviVioBaseClient.get(context, url, params,
				new JsonAsyncHttpResponseHandler() {
					List<CarInfo> carInfoList;
					int totalCount;

					@Override
					protected void onParseJsonResponse(JSONObject json)
							throws JSONException {
						// Both total and cars are required; if either is missing, getInt or
						// getString throws out of parseResponse.
						totalCount = json.getInt("total");
						String carList = json.getString("cars");
						carInfoList = gson.fromJson(carList,
								new TypeToken<List<CarInfo>>() {}.getType());
					}

					@Override
					public void success(JSONObject json) throws JSONException {
						switch (carType) {
							case REQUEST_TYPE_NEW_CAR :
								listener.getSearchNewCarSuccess(totalCount, carInfoList);
								break;
							case REQUEST_TYPE_OLD_CAR :
								listener.getSearchCarSuccess(
										totalCount, carInfoList);
								break;
							default :
								break;
						}

						// The list is cleared after delivery, while totalCount keeps its last
						// value.
						carInfoList = null;
					}

					@Override
					public void failure(String errorMsg, int code) {
						switch (carType) {
							case REQUEST_TYPE_NEW_CAR :
								listener.getSearchNewCarFailure(errorMsg, code);
								break;
							case REQUEST_TYPE_OLD_CAR :
								listener.getSearchCarFailure(errorMsg, code);
								break;
							default :
								break;
						}
					}
				});
	}

}
