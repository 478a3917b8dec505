package com.aldatro.framework;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.aldatro.framework";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "1.20200811.1";
  // Fields from default config.
  public static final int VERSION_CODE = 1;
}
