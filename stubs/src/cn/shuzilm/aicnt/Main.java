package cn.shuzilm.aicnt;

import android.content.Context;

/** Stand-in for the shuzilm device-fingerprint SDK: nothing is collected here. */
public class Main {
    public static void go(Context context) {
    }
}
