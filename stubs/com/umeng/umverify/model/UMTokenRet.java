// Stand-in for Umeng one-click login (see com.umeng.umverify.UMVerifyHelper): an answer.
package com.umeng.umverify.model;

import com.google.gson.Gson;

/** code: 600000 token fetched, 600001 page shown, 600024 environment fit, others failures. */
public class UMTokenRet {
    private String code;
    private String token;

    public static UMTokenRet fromJson(String json) {
        return new Gson().fromJson(json, UMTokenRet.class);
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
