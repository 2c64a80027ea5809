// Stand-in for Umeng one-click login (see com.umeng.umverify.UMVerifyHelper): the answers' listener.
package com.umeng.umverify.listener;

/** Gets each answer as the JSON of a UMTokenRet. */
public interface UMTokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
