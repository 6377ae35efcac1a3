package com.tencent.tmgp.osgame;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tencent.tmgp.osgame";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "arm64NormalSmall";
  public static final int VERSION_CODE = 605862;
  public static final String VERSION_NAME = "0.2.2";
  public static final String FLAVOR_abi = "arm64";
  public static final String FLAVOR_versionCode = "normal";
  public static final String FLAVOR_volume = "small";
}
