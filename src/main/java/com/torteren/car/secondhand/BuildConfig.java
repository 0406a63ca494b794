package com.torteren.car.secondhand;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torteren.car.secondhand";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wdj";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "2.9.0";
  // Fields from build type: release
  public static final String WEB_API_BASE_URL = "https://app.api.carmarket.example/";
}
