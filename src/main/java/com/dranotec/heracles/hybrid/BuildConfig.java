package com.dranotec.heracles.hybrid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dranotec.heracles.hybrid";
  public static final String BUILD_TYPE = "release";
  public static final String HYBRID_VERSION_NAME = "1.1.1";
  public static final int HYBRID_VERSION_CODE = 111;
}
