/*
 * Wraps the consultation endpoints: adding an inquiry about a car, listing inquiries for a user or
 * for an agent, adding a reply, and listing the replies to one inquiry. Each method builds
 * RequestParams, sends a GET or POST through VelviVioBaseClient and routes the outcome to its own
 * pair of listener callbacks. The three list calls parse their JSON array in onParseJsonResponse
 * into an instance field. success then hands that field to the listener and clears it, so each
 * list field is shared by every call of its method on this object.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torteren.velvivio.component.http.RequestParams;
import com.torteren.velvivio.web.entity.ConsultObj;
import com.torteren.velvivio.web.entity.ConsultReplyObj;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>牛友/经纪人咨询接口</b>
 */
public class ConsultInterface extends BaseInterface {

    /**
     * These lists are filled by the parse hooks of requestUserList, requestBizList and
     * requestReplyList, and set back to null once the listener has them.
     */
    List<ConsultObj> userConsultList;
    List<ConsultObj> bizConsultList;
    List<ConsultReplyObj> replyObjList;

    public ConsultInterface(HttpListener listener, Context context) {
        super(listener, context);
    }

    /**
     * 牛友/游客给车源添加一条咨询
     * @param carId 车源id
     * @param realName 咨询人姓名
     * @param content 咨询内容
     */
    public void requestAdd(int carId, String realName, String content) {
        // Delegates with a null phone and code, so neither parameter is sent.
        this.requestAdd(carId, realName, content, null, null);
    }

    /**
     * 游客给车源添加一条咨询
     * @param carId 车源id
     * @param realName 咨询人姓名
     * @param content 咨询内容
     * @param phone 咨询人手机号
     * @param code 校验码
     */
    public void requestAdd(int carId, String realName, String content, String phone, String code) {

        RequestParams params = new RequestParams();
        params.put("car_id", carId + "");
        params.put("real_name", realName);
        params.put("content", content);
        // Phone and code travel together. code is added only when phone is non-null, and it is
        // added even if code itself is null. A null phone drops both.
        if (phone != null) {
            params.put("phone", phone);
            params.put("code", code);
        }

        String url = "sh/car/consult/add";

        VelviVioBaseClient.post(context, url, params, new JsonAsyncHttpResponseHandler() {

            @Override
            public void success(JSONObject result) throws JSONException {
                listener.consultAddSuccess();
            }

            @Override
            public void failure(String content, int errcode) {
                listener.consultAddFailure(content, errcode);
            }

        });
    }

    /**
     * 牛友获取与自己相关的咨询列表
     * @param page 页数
     * @param count 每页条数
     */
    public void requestUserList(int page, int count) {

        RequestParams params = new RequestParams();
        // Page and count are sent as decimal strings, so page 2 with count 20 becomes "2" and
        // "20".
        params.put("page", "" + page);
        params.put("count", "" + count);

        String url = "sh/user/consult/list";

        VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

            @Override
            protected void onParseJsonResponse(JSONObject response) throws JSONException {
                // Reads the consult_list field as raw JSON text and lets gson turn it into a list
                // of ConsultObj. A missing field makes getString throw JSONException.
                String str = response.getString("consult_list");
                userConsultList = gson.fromJson(str, new TypeToken<List<ConsultObj>>() {
                }.getType());
            }

            @Override
            public void success(JSONObject result) throws JSONException {
                listener.consultListUserSuccess(userConsultList);
                // Cleared after the hand-over so the list is not held once it has been delivered.
                userConsultList = null;
            }

            @Override
            public void failure(String content, int errcode) {
                listener.consultListUserFailure(content, errcode);
            }

        });
    }

    /**
     * 经纪人获取与自己相关的咨询列表
     * @param page 当前页
     * @param count 每页条数
     */
    public void requestBizList(int page, int count) {

        RequestParams params = new RequestParams();
        params.put("page", "" + page);
        params.put("count", "" + count);

        String url = "sh/biz/consult/list";

        VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

            @Override
            protected void onParseJsonResponse(JSONObject response) throws JSONException {
                // Same parsing as the user list, but the result is stored in bizConsultList and
                // reported through the biz callbacks.
                String str = response.getString("consult_list");
                bizConsultList = gson.fromJson(str, new TypeToken<List<ConsultObj>>() {
                }.getType());
            }

            @Override
            public void success(JSONObject result) throws JSONException {
                listener.consultListBizSuccess(bizConsultList);
                bizConsultList = null;
            }

            @Override
            public void failure(String content, int errcode) {
                listener.consultListBizFailure(content, errcode);
            }

        });
    }

    /**
     * 牛友/经纪人回复咨询
     * @param consultId 咨询id
     * @param content 回复内容
     */
    public void requestReply(int consultId, String content) {

        RequestParams params = new RequestParams();
        params.put("consult_id", "" + consultId);
        params.put("content", content);

        String url = "sh/car/consult/reply/add";

        VelviVioBaseClient.post(context, url, params, new JsonAsyncHttpResponseHandler() {

            @Override
            public void success(JSONObject result) throws JSONException {
                listener.consultReplyAddSuccess();
            }

            @Override
            public void failure(String content, int errcode) {
                listener.consultReplyAddFailuire(content, errcode);
            }

        });
    }

    /**
     * 牛友/经纪人查看咨询回复
     * @param consultId 咨询id
     * @param page 当前页
     * @param count 每页条数
     */
    public void requestReplyList(int consultId, int page, int count) {

        RequestParams params = new RequestParams();
        params.put("page", "" + page);
        params.put("count", "" + count);
        // The consult id selects which inquiry's replies are paged.
        params.put("consult_id", "" + consultId);

        String url = "sh/car/consult/reply/list";

        VelviVioBaseClient.get(context, url, params, new JsonAsyncHttpResponseHandler() {

            @Override
            protected void onParseJsonResponse(JSONObject response) throws JSONException {
                // Replies come under reply_list rather than consult_list and are parsed into
                // ConsultReplyObj.
                String str = response.getString("reply_list");
                replyObjList = gson.fromJson(str, new TypeToken<List<ConsultReplyObj>>() {
                }.getType());
            }

            @Override
            public void success(JSONObject result) throws JSONException {
                listener.consultReplyListSuccess(replyObjList);
                replyObjList = null;
            }

            @Override
            public void failure(String content, int errcode) {
                listener.consultReplyListFailure(content, errcode);
            }

        });
    }
}
