/*
 * Compile-time constants for the release build: package id, build type, distribution channel,
 * version code and name, service base URL and share page URL prefix.
 */
package app.config;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenvavex.psychologist";
  public static final String BUILD_TYPE = "release";
  public static final String CHANNEL = "tencent";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.3.1";
  public static final String BASE_URL = "https://service.example";
  public static final String SHARE_PAGE_URL = "https://service.example/index/v1.3.2/#";
}
