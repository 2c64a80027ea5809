// Stand-in for Umeng share's PlatformConfig (com.umeng.socialize, not served): keeps the share
// platforms' app ids, keys and file provider authorities for the share classes of this package.
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinAppId;
    static String weixinSecret;
    static String weixinFileProvider;
    static String qqAppId;
    static String qqAppKey;
    static String qqFileProvider;

    public static void setWeixin(String appId, String secret) {
        weixinAppId = appId;
        weixinSecret = secret;
    }

    public static void setWXFileProvider(String authority) {
        weixinFileProvider = authority;
    }

    public static void setQQZone(String appId, String appKey) {
        qqAppId = appId;
        qqAppKey = appKey;
    }

    public static void setQQFileProvider(String authority) {
        qqFileProvider = authority;
    }
}
