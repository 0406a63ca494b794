package com.umeng.socialize.bean;

/** Stand-in for the Umeng social SDK: the share targets. */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QZONE
}
