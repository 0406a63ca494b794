package com.baidu.mobstat;

import android.content.Context;

/** Stand-in for the Baidu statistics SDK: nothing is reported here. */
public class StatService {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
