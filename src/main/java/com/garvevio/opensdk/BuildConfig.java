package com.garvevio.opensdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  // Fields from build type: release
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.garvevio.opensdk";
  /**
   * @deprecated Use {@code LIBRARY_PACKAGE_NAME} instead
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.garvevio.opensdk";

  // Field from build type: release
  public static final String BUILD_TYPE = "release";

  // Field from default config
  public static final String FLAVOR = "";

  // Fields from default config
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.0.5";
}
