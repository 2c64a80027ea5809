// Stand-in for OkGo (com.lzy.okgo, not served): does the HTTP work through OkHttp 3.14.9.
package com.lzy.okgo.callback;

import java.io.IOException;
import java.util.concurrent.Executor;

/** Hands the answer's body as a String. */
public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convertResponse(okhttp3.Response response, Executor main) throws IOException {
        return response.body().string();
    }
}
