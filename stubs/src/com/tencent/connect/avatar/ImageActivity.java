package com.tencent.connect.avatar;

import android.app.Activity;

/** Stand-in for the Tencent open SDK's image viewer screen. */
public class ImageActivity extends Activity {
}
