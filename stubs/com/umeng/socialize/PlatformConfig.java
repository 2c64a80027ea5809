// Stand-in for Umeng share's PlatformConfig (com.umeng.socialize, not served): keeps the WeChat
// app id for the share classes of this package. The WeChat SDK needs neither the secret nor a file
// provider here, and QQ shares fail (no QQ here), so the rest is not kept.
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinAppId;

    public static void setWeixin(String appId, String secret) {
        weixinAppId = appId;
    }

    public static void setWXFileProvider(String authority) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setQQFileProvider(String authority) {
    }
}
