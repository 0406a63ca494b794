package com.umeng.socialize.sso;

import android.content.Intent;

/** Stand-in for the Umeng social SDK: a single-sign-on result handler. */
public interface UMSsoHandler {
    void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
