/*
 * Requests app configuration from sh/config, choosing sections with a bit mask in the cfg
 * parameter, and passes the parsed ConfigObj to one of three pairs of listener callbacks. The
 * public methods build the mask and any extra parameters, and the private request sends them and
 * tags the handler with a request type. That tag decides which field holds the parsed object and
 * which success or failure callback runs. The field is cleared once its callback has run.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.ConfigObj;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConfigInterface extends BaseInterface{
	
	// Bit flags combined into the "cfg" request parameter
	public static final int CITYS = 1;
	public static final int CARS = 2;
	public static final int PARTS = 4;
	public static final int LEVEL = 8;
	public static final int COLOR = 16;
	public static final int SORT = 32;
	public static final int PRICE = 64;
	public static final int CAR_CITY = 256;
	public static final int CAR_CHECK = 512;
	public static final int CAR_CHECK_DIALOG = 4096;
	public static final int PHONE_400 = 8192;
	public static final int INSPECT = 16384;
	
	/**
	 * Internal tags that are never sent to the server; they only choose the field and the
	 * callbacks.
	 */
	private final int REQUEST_TYPE_ALL = 0;
	private final int REQUEST_TYPE_NO_CARS = 1;
	private final int REQUEST_TYPE_INC_CARS = 2;
	
	/**
	 * One slot for each request type, filled during parsing and read in success.
	 */
	ConfigObj configObjAll;
	ConfigObj configObjIncCars;
	ConfigObj configObjNoCars;

	public GetConfigInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public void requestAll(){ 
		// All twelve flags OR together to 29567, so this sends cfg=29567.
		final int cfg = CITYS | CARS | PARTS | LEVEL | COLOR | SORT | PRICE | CAR_CITY | CAR_CHECK | CAR_CHECK_DIALOG | PHONE_400 | INSPECT;
		RequestParams params = new RequestParams();
		params.put("cfg", "" + cfg);
		request(params, REQUEST_TYPE_ALL);
	}
	
	public void requestWithoutCars(){
		// Includes every flag except CARS, which gives cfg=29565.
		final int cfg = CITYS | PARTS | LEVEL | COLOR | SORT | PRICE | CAR_CITY | CAR_CHECK | CAR_CHECK_DIALOG | PHONE_400 | INSPECT;
		RequestParams params = new RequestParams();
		params.put("cfg", "" + cfg);
		request(params, REQUEST_TYPE_NO_CARS);
	}
	
	public void requestCars(){
		final int cfg = CARS;
		RequestParams params = new RequestParams();
		params.put("cfg", "" + cfg);
		// Tagged as REQUEST_TYPE_ALL, so the cars-only result arrives through getConfigSuccess,
		// the same callback that requestAll uses.
		request(params, REQUEST_TYPE_ALL);
	}
	
	/**
	 * Sends the given brand, series and model ids as brand_id, series_id and model_id along with
	 * cfg=2. The result comes back through getConfigCarsIncrementSuccess.
	 */
	public void requestCarsIncrement(int maxBrandId, int maxSeriesId, int maxModelId){
		final int cfg = CARS;
		RequestParams params = new RequestParams();
		params.put("cfg", "" + cfg);
		params.put("brand_id", "" + maxBrandId);
		params.put("series_id", "" + maxSeriesId);
		params.put("model_id", "" + maxModelId);
		request(params, REQUEST_TYPE_INC_CARS);
	}
	
	private void request(RequestParams params, final int requestType){
		final String url = "sh/config";
		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler(){

			@Override
			protected void onParseJsonResponse(JSONObject response)
					throws JSONException {
				// The "config" key is required; getString throws if it is absent.
				String configObjStr = response.getString("config");
				switch(requestType){
				case REQUEST_TYPE_ALL:
					configObjAll = gson.fromJson(configObjStr, new TypeToken<ConfigObj>(){}.getType());
					break;
				case REQUEST_TYPE_NO_CARS:
					configObjNoCars = gson.fromJson(configObjStr, new TypeToken<ConfigObj>(){}.getType());
					break;
				case REQUEST_TYPE_INC_CARS:
					configObjIncCars = gson.fromJson(configObjStr, new TypeToken<ConfigObj>(){}.getType());
					break;
				}
			}

			@Override
			public void success(JSONObject result) throws JSONException {
				switch(requestType){
				case REQUEST_TYPE_ALL:
					listener.getConfigSuccess(configObjAll);
					configObjAll = null;
					break;
				case REQUEST_TYPE_NO_CARS:
					listener.getConfigWithoutCarsSuccess(configObjNoCars);
					configObjNoCars = null;
					break;
				case REQUEST_TYPE_INC_CARS:
					listener.getConfigCarsIncrementSuccess(configObjIncCars);
					configObjIncCars = null;
					break;
				}
			}

			@Override
			public void failure(String errorMsg, int code) {
				
				switch(requestType){
				case REQUEST_TYPE_ALL:
					listener.getConfigFailure(errorMsg, code);
					configObjAll = null;
					break;
				case REQUEST_TYPE_NO_CARS:
					listener.getConfigWithoutCarsFailure(errorMsg, code);
					configObjNoCars = null;
					break;
				case REQUEST_TYPE_INC_CARS:
					listener.getConfigCarsIncrementFailure(errorMsg, code);
					configObjIncCars = null;
					break;
				}
			}
			
		});
	}

}
