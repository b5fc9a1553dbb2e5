package com.lannedor.mbank;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lannedor.mbank.sina";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sina";
  public static final int VERSION_CODE = 643;
  public static final String VERSION_NAME = "1.3";
}
