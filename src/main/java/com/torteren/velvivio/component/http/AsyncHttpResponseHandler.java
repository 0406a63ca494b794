package com.torteren.velvivio.component.http;

/**
 * The response handlers that VelviVioBaseClient takes; the work is done by android-async-http (loopj).
 */
public interface AsyncHttpResponseHandler extends com.loopj.android.http.ResponseHandlerInterface {
}
