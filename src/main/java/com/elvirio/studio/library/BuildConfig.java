package com.elvirio.studio.library;

/**
 * The library module's build configuration, with the fields its build script gave it.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.elvirio.studio.library";
  public static final String BUILD_TYPE = "release";
  // Request bodies and the data of the replies are AES-encrypted (AesEncryptUtils)
  public static final boolean ALLOW_ENCRYPTION = true;
  // Events also go to AppsFlyer
  public static final boolean ALLOW_APPSFLYER = true;
}
