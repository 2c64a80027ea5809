// Stand-in for Umeng share's UMShareAPI (com.umeng.socialize, not served). WeChat answers a share
// through the app's WXEntryActivity, not through activity results, and QQ is not served, so
// there are no activity results to finish here.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
