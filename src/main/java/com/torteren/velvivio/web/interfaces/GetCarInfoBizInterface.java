/*
 * Lists the cars of one agent, either as plain pages or filtered by a keyword. Both overloads call
 * sh/biz/cars with the agent id, page and count, and the second also adds the keyword as word.
 * They share carInfoList, which the parse hook fills from cars and success delivers and clears.
 * Both report through the same listener callbacks.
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
 * <b>车源管理</b>
 */
public class GetCarInfoBizInterface extends BaseInterface {

    /**
     * Filled by whichever overload's reply was parsed last, and set to null after the listener
     * receives it.
     */
    List<CarInfo> carInfoList;

    public GetCarInfoBizInterface(HttpListener listener, Context context) {
        super(listener, context);
    }

    /**
     * 根据经纪人id获取车源
     * @param bizId
     * @param page
     * @param count 每页的条数
     */
    public void request(int bizId, int page, int count) {
        RequestParams params = new RequestParams();
        params.put("page", page + "");
        params.put("count", count + "");
        // biz_id is concatenated as text, so 37 becomes "37".
        params.put("biz_id", "" + bizId);
        String url = "sh/biz/cars";
        VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

            @Override
            protected void onParseJsonResponse(JSONObject response) throws JSONException {
                String str = response.getString("cars");
                carInfoList = gson.fromJson(str, new TypeToken<List<CarInfo>>() {
                }.getType());
            }

            @Override
            public void success(JSONObject result) throws JSONException {
                // This class always passes null as the second argument.
                listener.getBizCarInfoListSuccess(carInfoList, null);
                carInfoList = null;
            }

            @Override
            public void failure(String content, int errcode) {
                listener.getBizCarInfoListFailure(content, errcode);
            }

        });
    }

    /**
     * 根据经纪人id搜索车源
     * @param keyword 查询关键字
     * @param page
     * @param count 每页的条数
     */
    public void request(int bizId, String keyword, int page, int count) {

        RequestParams params = new RequestParams();
        // The keyword is the only difference from the other overload, and it is handed to put
        // unchanged.
        params.put("word", keyword);
        params.put("page", page + "");
        params.put("count", count + "");
        params.put("biz_id", "" + bizId);

        String url = "sh/biz/cars";
        VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

            @Override
            protected void onParseJsonResponse(JSONObject response) throws JSONException {
                String str = response.getString("cars");
                carInfoList = gson.fromJson(str, new TypeToken<List<CarInfo>>() {
                }.getType());
            }

            @Override
            public void success(JSONObject result) throws JSONException {
                // Search results arrive through the same callback, with the same null second
                // argument, as the plain listing. The listener cannot tell which overload
                // answered.
                listener.getBizCarInfoListSuccess(carInfoList, null);
                carInfoList = null;
            }

            @Override
            public void failure(String content, int errcode) {
                listener.getBizCarInfoListFailure(content, errcode);

            }

        });
    }

}
