// Stand-in for OkGo (com.lzy.okgo, not served): does the HTTP work through OkHttp 3.14.9.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * The hooks of one request, all called on the main thread in this order: onStart, onSuccess or
 * onError, onFinish (never onCacheSuccess: nothing is cached). Any HTTP answer, also non-200, goes
 * to onSuccess with its code.
 */
public abstract class AbsCallback<T> {
    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onCacheSuccess(Response<T> response) {
    }

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }

    public void uploadProgress(Progress progress) {
    }

    public void downloadProgress(Progress progress) {
    }

    /** Reads the answer into T on OkHttp's thread; main runs a hook on the main thread. */
    public abstract T convertResponse(okhttp3.Response response, Executor main) throws IOException;
}
