/*
 * Hands prepared replies straight to an anonymous JsonAsyncHttpResponseHandler and records which
 * of success or failure ran, with its message and code. The handler's onParseJsonResponse reads
 * the key name, so a reply without it counts as a data error. seen is cleared between cases so
 * each assertion sees one outcome only.
 */
package com.torteren.velvivio.web.interfaces;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The reply envelope every server call goes through: code 0 is success, anything else a failure with desc. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonAsyncHttpResponseHandlerTest {

    /**
     * Holds "success:" plus the name, or "failure:" plus message and code.
     */
    private final StringBuilder seen = new StringBuilder();

    private final JsonAsyncHttpResponseHandler handler = new JsonAsyncHttpResponseHandler() {
        @Override
        protected void onParseJsonResponse(JSONObject response) throws JSONException {
            // getString throws JSONException when name is missing; the tests expect that to come
            // out as failure 数据错误 (data error) with code 10001.
            response.getString("name");
        }

        @Override
        public void success(JSONObject json) throws JSONException {
            String name = json.getString("name");
            seen.append("success:").append(name);
        }

        @Override
        public void failure(String errorMsg, int code) {
            seen.append("failure:").append(errorMsg).append(':').append(code);
        }
    };

    @Test
    public void codeZeroIsSuccessOtherCodesFailWithDesc() throws Exception {
        handler.onSuccess(200, null, new JSONObject("{\"code\":0,\"desc\":\"\",\"name\":\"x\"}"));
        assertEquals("success:x", seen.toString());
        seen.setLength(0);
        handler.onSuccess(200, null, new JSONObject("{\"code\":3,\"desc\":\"密码错误\"}"));
        assertEquals("failure:密码错误:3", seen.toString());
        // the reply is parsed for its data only when its code is 0, so a failure without data keeps its desc
        seen.setLength(0);
        // parseResponse turns raw bytes into a JSON value the way a network reply arrives; a
        // code-3 reply parsed this way must still reach failure with its desc.
        handler.onSuccess(200, null, (JSONObject) handler.parseResponse("{\"code\":3,\"desc\":\"密码错误\"}".getBytes()));
        assertEquals("failure:密码错误:3", seen.toString());
    }

    @Test
    public void missingKeysAndNonObjectRepliesAreDataErrors() throws Exception {
        handler.onSuccess(200, null, new JSONObject("{\"code\":0}"));
        // Code 0 with neither desc nor name is a data error.
        assertEquals("failure:数据错误:10001", seen.toString());
        seen.setLength(0);
        // A desc alone is not enough: onParseJsonResponse still needs name.
        handler.onSuccess(200, null, new JSONObject("{\"code\":0,\"desc\":\"\"}"));
        assertEquals("failure:数据错误:10001", seen.toString());
        seen.setLength(0);
        // A reply that is a JSON array and not an object is a data error too.
        handler.onSuccess(200, null, new JSONArray("[1]"));
        assertEquals("failure:数据错误:10001", seen.toString());
        seen.setLength(0);
        // A transport failure gives 网络错误 (network error), code 10002, whatever the status and
        // body.
        handler.onFailure(500, null, "oops", new RuntimeException("500"));
        assertEquals("failure:网络错误:10002", seen.toString());
    }
}
