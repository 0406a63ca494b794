/*
 * Requests one page of offers for a car and passes the parsed CarOfferObj list to the listener, or
 * forwards the error message and code.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.CarOfferObj;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCarOfferListInterface extends BaseInterface{
	
	List<CarOfferObj> carOfferObjList;
	
	public GetCarOfferListInterface(HttpListener listener, Context context) {
		super(listener, context);
	}
	
	/**
	 * carId, page and count are sent as decimal strings. The response must contain "offer_list",
	 * or getString throws during parsing.
	 */
	public void requestByCarId(int carId, int page, int count){
		final String url = "sh/car/offer/list";
		RequestParams params = new RequestParams();
		params.put("car_id", "" + carId);
		params.put("page", "" + page);
		params.put("count", "" + count);
		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler(){

			@Override
			protected void onParseJsonResponse(JSONObject response)
					throws JSONException {
				String str = response.getString("offer_list");
				carOfferObjList = gson.fromJson(str, new TypeToken<List<CarOfferObj>>(){}.getType());
			}

			@Override
			public void success(JSONObject result) throws JSONException {
				// Unlike the other list handlers, this one does not clear carOfferObjList, so the
				// field holds the last delivered list until the next response is parsed.
				listener.getCarOfferListByCarIdSuccess(carOfferObjList);
			}

			@Override
			public void failure(String errorMsg, int code) {
				listener.getCarOfferListByCarIdFailure(errorMsg, code);
			}
			
		});
	}
	
	public void requestByUserId(int userId, int page, int count){
	}

}
