/*
 * Compile-time release build constants for the common library: debug flag, package id and build
 * type.
 */
package common.config;

public final class CommonBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenvavex.commonlibrary";
  public static final String BUILD_TYPE = "release";
}
