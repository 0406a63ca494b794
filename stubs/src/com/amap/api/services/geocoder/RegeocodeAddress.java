package com.amap.api.services.geocoder;

/** Stand-in for the AMap reverse geocoder: city and province of a point. */
public class RegeocodeAddress {
    private final String city;
    private final String province;

    public RegeocodeAddress(String city, String province) {
        this.city = city;
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }
}
