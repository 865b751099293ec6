package cn.com.garrivik.sdk.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "cn.com.garrivik.sdk.core";
  public static final String LIBRARY_PACKAGE_NAME = "cn.com.garrivik.sdk.core";
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_PRODUCTION = false;
  public static final boolean IS_UNIT_TEST = false;
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1000010043;
  public static final String VERSION_NAME = "1.00.001.0043";
}
