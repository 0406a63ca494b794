package com.torteren.velvivio.component.http;

/**
 * A handler that receives the reply as JSON; the work is done by android-async-http (loopj).
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler
        implements AsyncHttpResponseHandler {
}
