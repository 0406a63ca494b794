package com.torteren.velvivio.component.http;

/**
 * A handler that receives the reply as text; the work is done by android-async-http (loopj).
 */
public abstract class TextHttpResponseHandler extends com.loopj.android.http.TextHttpResponseHandler
        implements AsyncHttpResponseHandler {
}
