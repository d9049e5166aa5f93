package com.prirenia.liar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prirenia.liar";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "13.9";
  public static final int VERSION_CODE = 201390;
}
