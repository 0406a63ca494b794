/*
 * Requests one page of a business's car list from sh/biz/cars and delivers it to the listener
 * together with the state that was asked for. onParseJsonResponse decodes the response into
 * allCarInfoList, keyed by state, and into brandList. success then reads the entry for that state,
 * passes it on and clears both, so the data is held only between parsing and delivery. On failure
 * the state is passed along so the caller can tell which list failed.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.CarInfo;
import com.torteren.velvivio.web.entity.ConfigItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarInfoListInterface extends BaseInterface {

    List<CarInfo> carInfoList;
    List<ConfigItem> brandList;
    /**
     * Keyed by the requested state, so pending responses for different states keep separate lists
     * until each is delivered.
     */
    Map<Integer, List<CarInfo>> allCarInfoList = new HashMap<Integer, List<CarInfo>>();

    public MyCarInfoListInterface(HttpListener listener, Context context) {
        super(listener, context);
    }

    /**
     * A negative state leaves out the state parameter, and a null or empty word leaves out word.
     * For example, state -1 with word "" sends only biz_id, page, count and brand_id, yet -1 is
     * still the map key.
     */
    public void request(int bizId, String word, int page, int count, final int state, int brandId) {
        RequestParams params = new RequestParams();
        params.put("biz_id", "" + bizId);
        params.put("page", "" + page);
        params.put("count", "" + count);
        params.put("brand_id", "" + brandId);
        if (state >= 0) {
            params.put("state", "" + state);
        }
        if (!TextUtils.isEmpty(word)) {
            params.put("word", word);
        }
        String url = "sh/biz/cars";
        VelviVioBaseClient.get(context, url, params,
                new JsonAsyncHttpResponseHandler() {

                    @Override
                    protected void onParseJsonResponse(JSONObject response)
                            throws JSONException {
                        String cars = response.getString("cars");
                        List<CarInfo> list = gson.fromJson(cars,
                                new TypeToken<List<CarInfo>>() {
                                }.getType());
                        allCarInfoList.put(state, list);
                        // brand_list is optional; when it is absent, brandList keeps its previous
                        // value, which is null after any earlier delivery.
                        if (response.has("brand_list")) {
                            String brand = response.getString("brand_list");
                            brandList = gson.fromJson(brand,
                                    new TypeToken<List<ConfigItem>>() {
                                    }.getType());
                        }
                    }

                    @Override
                    public void success(JSONObject result) throws JSONException {
                        listener.getBizCarInfoListSuccess(
                                allCarInfoList.get(state), state, brandList);
                        // Removed and nulled after delivery so the next response starts from empty
                        // state.
                        allCarInfoList.remove(state);
                        brandList = null;
                    }

                    @Override
                    public void failure(String errorMsg, int code) {
                        listener.getBizCarInfoListFailure(errorMsg, code, state);
                    }
                });
    }
}
