package com.valderia.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.valderia.core";
  public static final String BUILD_TYPE = "release";
  public static final String coreVersion = "1.3.59";
  public static final String ALL_SDK_VERSION = "20251204_1347";
}
