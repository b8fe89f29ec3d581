package com.ixlaro.bookmarkmanager.lite;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixlaro.bookmarkmanager.lite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lite";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "4.3";
}
