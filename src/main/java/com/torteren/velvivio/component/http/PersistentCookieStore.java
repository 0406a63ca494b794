package com.torteren.velvivio.component.http;

import android.content.Context;

/**
 * Cookies kept in the app's preferences; the work is done by android-async-http (loopj).
 */
public class PersistentCookieStore extends com.loopj.android.http.PersistentCookieStore {
    public PersistentCookieStore(Context context) {
        super(context);
    }
}
