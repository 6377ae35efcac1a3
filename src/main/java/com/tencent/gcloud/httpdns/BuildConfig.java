package com.tencent.gcloud.httpdns;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.gcloud.httpdns";
  public static final String BUILD_TYPE = "release";
  public static final boolean FOR_ONE_SDK = true;
  public static final String VERSION = "GCLOUD_VERSION_HttpDNS_1.3.03.282";
  public static final String VERSION_NAME = "1.3.03.282";
  /**
   * revison id 
   */
  public static final String REVISION = "9d81d77";
}
