package com.galvivo.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.galvivo.core";
  public static final String BUILD_TYPE = "release";
  public static final int LIBRARY_VERSION_CODE = 230100;
  public static final String LIBRARY_VERSION_NAME = "23.1.0";
  public static final String SDK_VERSION_TRACK = "Alpha";
  public static final String SDK_BUILD_TIME = "202401311153";
  public static final String SDK_VERSION_NAME = "4.23.1.0";
  public static final String SDK_V1_VERSION_NAME = "1.23.1.0";
  public static final String SDK_C2S_VERSION_NAME = "C2S.23.1.0";
}
