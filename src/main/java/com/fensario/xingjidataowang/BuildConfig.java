package com.fensario.xingjidataowang;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fensario.xingjidataowang.mi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomi";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.0.0";
  // Fields from product flavor: xiaomi
  public static final String CHANNELID = "41";
  public static final String CH = "xiaomi__xjdtw";
}
