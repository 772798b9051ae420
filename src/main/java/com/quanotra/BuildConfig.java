package com.quanotra;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.BrasilLiveWallpaper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BrasilLiveWallpaper";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "10.0";
}
