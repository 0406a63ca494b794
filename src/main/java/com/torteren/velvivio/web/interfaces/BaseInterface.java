package com.torteren.velvivio.web.interfaces;

import android.content.Context;

/**
 * <b>接口基类</b>: every request class keeps the listener that its answer goes to and the context it is sent from.
 */
public class BaseInterface {

    protected HttpListener listener;
    protected Context context;

    public BaseInterface(HttpListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }
}
