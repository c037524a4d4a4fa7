package com.telvivo.superengine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telvivo.superengine";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 202211031;
  public static final String VERSION_NAME = "2.1.1";
}
