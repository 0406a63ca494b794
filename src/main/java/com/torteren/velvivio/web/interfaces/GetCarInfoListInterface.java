/*
 * Sends paged car-list queries, optionally filtered by option/value conditions, and passes the
 * parsed cars, recommended users and ad to the listener. Callers set filters with addCondition,
 * delCondition and clearCond, then call request, which copies the current conditions into the
 * "cond" parameter. The request type chosen at construction sets the is_newcar value and picks
 * which listener callbacks run. Only the three-argument constructor creates the cache, so page-1
 * results are cached only by instances built that way.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.db.HttpCacheTable;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.config.GlobalConfig;
import com.torteren.velvivio.web.entity.AdObj;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCarInfoListInterface extends BaseInterface {
	/**
	 * Returned by getConditionVal when no condition is set for an option.
	 */
	public static final int DEFALUT_VAL = -1;
	public static final int OPT_CITY = 1;
	public static final int OPT_LEVEL = 2;
	public static final int OPT_BRAND = 3;
	public static final int OPT_SERIY = 4;
	public static final int OPT_PRICE = 5;
	public static final int OPT_SORT = 6;
	public static final int REQUEST_TYPE_OLD_CAR = 0;
	public static final int REQUEST_TYPE_NEW_CAR = 1;
	/**
	 * Sent as is_newcar and used to pick the cache key and the listener callbacks; it stays
	 * REQUEST_TYPE_OLD_CAR unless the three-argument constructor sets it.
	 */
	int currentRequestType = REQUEST_TYPE_OLD_CAR;
	public HttpCacheTable cache;

	/**
	 * Holds entries of the form {"opt":n,"val":v}; the add methods keep at most one entry per opt.
	 * It is null until the first addCondition.
	 */
	private List<JSONObject> condition;

	public GetCarInfoListInterface(HttpListener listener, Context context) {
		super(listener, context);
	}

	public GetCarInfoListInterface(HttpListener listener, Context context,
			int requestType) {
		super(listener, context);
		currentRequestType = requestType;
		this.cache = new HttpCacheTable(context);
	}

	/**
	 * Finds the entry whose opt matches and reads its val as an int. A missing list, a missing
	 * entry, or a val that getInt cannot read as an int all return DEFALUT_VAL.
	 */
	public int getConditionVal(int opt) {
		int retVal = DEFALUT_VAL;
		if (condition != null) {
			try {
				JSONObject obj;
				for (Iterator iterator = condition.iterator(); iterator
						.hasNext(); ) {
					obj = (JSONObject) iterator.next();
					if (obj.getInt("opt") == opt) {
						retVal = obj.getInt("val");
						break;
					}
				}
			}catch (JSONException e) {
			}
		}
		return retVal;
	}

	/**
	 * Updates the val of an existing entry for opt, otherwise appends a new one. For example,
	 * (OPT_PRICE, 3) then (OPT_PRICE, 5) leaves a single entry with val 5.
	 */
	public void addCondition(int opt, int val) {
		Log.d("test", "currentType:" + currentRequestType + ",val:" + val);
		if (condition == null)
			condition = new ArrayList<JSONObject>();

		boolean hasConfig = false; 
		try {
			for (JSONObject obj : condition) {
				if (obj.getInt("opt") == opt) {
					obj.put("val", val);
					hasConfig = true;
					break;
				}
			}
			if(!hasConfig){
				JSONObject object = new JSONObject();
				object.put("opt", opt);
				object.put("val", val);
				condition.add(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Follows the same update-or-append rule as the int overload, but stores the value as a
	 * string.
	 */
	public void addCondition(int opt, String val) {
		if (condition == null)
			condition = new ArrayList<JSONObject>();

		boolean hasConfig = false; 
		try {
			for (JSONObject obj : condition) {
				if (obj.getInt("opt") == opt) {
					obj.put("val", val);
					hasConfig = true;
					break;
				}
			}
			if(!hasConfig){
				JSONObject object = new JSONObject();
				object.put("opt", opt);
				object.put("val", val);
				condition.add(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the entry for opt if there is one; a null list or an unknown opt changes nothing.
	 */
	public void delCondition(int opt) {
		if (condition == null)
			return ;
		try {
			int index = -1;
			for(int i=0;i<condition.size();i++){
				if (condition.get(i).getInt("opt") == opt) {
					index = i;
					break;
				}
			}
			if (index >= 0)
				condition.remove(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With incCity false, the city value is read before clearing and added back afterwards, so
	 * only the city filter survives. A city value that reads as DEFALUT_VAL is dropped as well.
	 */
	public void clearCond(boolean incCity) {
		if (condition != null) {
			int cityVal = getConditionVal(OPT_CITY);
			condition.clear();
			if (incCity == false && cityVal != DEFALUT_VAL)
				addCondition(OPT_CITY, cityVal);
		}
	}

	public void clearCond() {
		if (condition != null) {
			condition.clear();
		}
	}

	public boolean hasCond() {
		return condition != null && !condition.isEmpty();
	}

	public void request(final int page, final int count){
		final String url = "sh/cars";
		RequestParams params = new RequestParams();
		params.put("page", "" + page);
		params.put("count", "" + count);
		params.put("is_newcar", "" + currentRequestType);

        if (condition != null && condition.size() > 0) {
			JSONArray cond = new JSONArray();
			for (JSONObject e : condition) {
				cond.put(e);
			}
            // Sent as JSON array text, for example [{"opt":1,"val":12}]; the parameter is left out
            // when there are no conditions.
            params.put("cond", cond.toString());
			Log.d("test", cond.toString());
        }

		VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler(){
			List<CarInfo> carInfoList;
			List<UserInfo> userInfoList;
			AdObj adObj;

			@Override
			protected void onParseJsonResponse(JSONObject response) throws JSONException {
				String carInfoStr = response.getString("cars");
				String userInfoStr = response.getString("rec_biz_list");

				carInfoList = gson.fromJson(carInfoStr, new TypeToken<List<CarInfo>>(){}.getType());
				// Only the first page's raw cars JSON is cached, under the key that matches the
				// request type.
				if(page==1 && cache != null){
					if(currentRequestType == REQUEST_TYPE_OLD_CAR){
						cache.setValue(GlobalConfig.KEY_CAR_INFO_LIST, carInfoStr);
					}
					if(currentRequestType == REQUEST_TYPE_NEW_CAR){
						cache.setValue(GlobalConfig.KEY_NEW_CAR_INFO_LIST, carInfoStr);
					}
				}
				userInfoList = gson.fromJson(userInfoStr, new TypeToken<List<UserInfo>>(){}.getType());
                // A missing or unparseable "ad" falls back to an empty AdObj instead of failing
                // the whole response.
                try{
                    String adObjStr = response.getString("ad");
                    adObj = gson.fromJson(adObjStr, new TypeToken<AdObj>(){}.getType());
                }catch (Exception e){
                    adObj = new AdObj();
                }
			}

			@Override
			public void success(JSONObject result) throws JSONException {
				// A request type other than the two constants reaches no listener callback.
				switch(currentRequestType){
				case REQUEST_TYPE_OLD_CAR:
					listener.getCarInfoListSuccess(carInfoList, userInfoList, adObj);
					break;
				case REQUEST_TYPE_NEW_CAR:
					listener.getNewCarInfoListSuccess(carInfoList, userInfoList, adObj);
					break;
				}
				carInfoList = null;
				userInfoList = null;
                adObj = null;
			}

			@Override
			public void failure(String errorMsg, int code) {
				switch(currentRequestType){
				case REQUEST_TYPE_OLD_CAR:
					listener.getCarInfoListFailure(errorMsg, code);
					break;
				case REQUEST_TYPE_NEW_CAR:
					listener.getNewCarInfoListFailure(errorMsg, code);
					break;
				}
			}
		});
	}

}
