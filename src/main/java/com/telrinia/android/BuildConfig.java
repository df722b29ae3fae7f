package com.telrinia.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telrinia.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
  public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";
  public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
  public static final boolean USE_CRASHLYTICS = true;
  public static final String SERVER_URL = "https://api.service.example/rest/1.0/";
}
