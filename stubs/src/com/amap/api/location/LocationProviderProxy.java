package com.amap.api.location;

/** Stand-in for the AMap location SDK: the provider name. */
public class LocationProviderProxy {
    public static final String AMapNetwork = "lbs";
}
