// Stand-in for Umeng one-click login (com.umeng.umverify, not served), a carrier sign-in service.
// It answers from settings that a run or test gives: the system property umverify.env.available
// ("true": the phone can sign in with one click; unset: it cannot) and umverify.token (the token
// the carrier hands out, which must be one the API server issued). It never makes up a user.
package com.umeng.umverify;

import android.content.Context;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

/** Checks the environment and fetches the login token, answering through the listener. */
public class UMVerifyHelper {
    private static UMVerifyHelper instance;

    private UMTokenResultListener listener;
    private UMAuthRegisterXmlConfig xmlConfig;

    /** The one helper, answering to listener from now on. */
    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (instance == null) instance = new UMVerifyHelper();
        instance.listener = listener;
        return instance;
    }

    /** The app's key for the service; the stand-in needs none. */
    public void setAuthSDKInfo(String info) {
    }

    /** Answers 600024 when the setting says the phone can sign in with one click. */
    public void checkEnvAvailable(int type) {
        if (envAvailable()) {
            answer(true, "{\"code\":\"600024\",\"msg\":\"终端支持认证\"}");
        } else {
            answer(false, "{\"code\":\"600025\",\"msg\":\"终端不支持认证\"}");
        }
    }

    /** Shows the sign-in page's own views (600001), then hands out the setting's token (600000). */
    public void getLoginToken(Context context, int timeout) {
        String token = System.getProperty("umverify.token", "");
        if (!envAvailable() || token.isEmpty()) {
            answer(false, "{\"code\":\"600011\",\"msg\":\"获取token失败\"}");
            return;
        }
        if (xmlConfig != null) {
            xmlConfig.inflate(context);
        }
        answer(true, "{\"code\":\"600001\",\"msg\":\"唤起授权页成功\"}");
        answer(true, "{\"code\":\"600000\",\"msg\":\"获取token成功\",\"token\":\"" + token + "\"}");
    }

    /** The page is not drawn here, so there is nothing to close. */
    public void quitLoginPage() {
    }

    public void addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }

    /** No views are registered one by one in the stand-in. */
    public void removeAuthRegisterViewConfig() {
    }

    /** The page's look; the page is not drawn here. */
    public void setAuthUIConfig(UMAuthUIConfig config) {
    }

    private static boolean envAvailable() {
        return Boolean.getBoolean("umverify.env.available");
    }

    private void answer(boolean success, String json) {
        if (listener == null) return;
        if (success) listener.onTokenSuccess(json);
        else listener.onTokenFailed(json);
    }
}
