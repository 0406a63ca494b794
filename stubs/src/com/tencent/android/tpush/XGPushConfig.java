package com.tencent.android.tpush;

import android.content.Context;

/** Stand-in for the Tencent XG push SDK: no push service is registered here, so the device has no token. */
public class XGPushConfig {
    public static String getToken(Context context) {
        return "";
    }
}
