package org.lannozo.kodi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.lannozo.kodi";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2090301;
  public static final String VERSION_NAME = "21.0-ALPHA3";
}
