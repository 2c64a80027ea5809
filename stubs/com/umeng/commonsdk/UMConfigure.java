// Stand-in for Umeng's common SDK (com.umeng.commonsdk). The served com.umeng.umsdk:common 9.8.9
// cannot load on this JVM (its classes carry no stack map frames: VerifyError), and its work,
// sending usage statistics to Umeng, is not wanted from here, so init does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /** Would set up the statistics for appKey, split by channel; the push secret may be null. */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
