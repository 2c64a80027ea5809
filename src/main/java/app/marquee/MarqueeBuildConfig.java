/*
 * Compile-time release build constants for the marquee module: package id, build type, an empty
 * flavor, and version code and name.
 */
package app.marquee;

public final class MarqueeBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sunfusheng.marqueeview";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.3.3";
}
