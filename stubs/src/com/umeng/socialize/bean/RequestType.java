package com.umeng.socialize.bean;

/** Stand-in for the Umeng social SDK: the service kind. */
public enum RequestType {
    SOCIAL
}
