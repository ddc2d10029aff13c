package com.cynora.core;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cynora.mxa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mxa";
  public static final int VERSION_CODE = 1004;
  public static final String VERSION_NAME = "1.0.04";
}
