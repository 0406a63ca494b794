/*
 * Sends a user's feedback text to the server with a POST to sh/feedback and reports the result to
 * the listener.
 */
package com.torteren.velvivio.web.interfaces;

import android.content.Context;

import com.torteren.velvivio.component.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackInterface extends BaseInterface {

    public FeedbackInterface(HttpListener listener, Context context) {
        super(listener, context);
    }

    public void request(String content) {
        RequestParams params = new RequestParams();
        params.put("content", content);
        // The contact field is always sent, with an empty value.
        params.put("contact", "");
        VelviVioBaseClient.post(context, "sh/feedback", params,
                new JsonAsyncHttpResponseHandler() {

                    @Override
                    public void success(JSONObject result) throws JSONException {
                        listener.feedbackSuccess();
                    }

                    @Override
                    public void failure(String errorMsg, int errcode) {
                        // Only the message reaches the listener, and errcode is not passed on.
                        listener.feedbackFailure(errorMsg);

                    }

                });
    }

}
