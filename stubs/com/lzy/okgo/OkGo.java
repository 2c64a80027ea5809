// Stand-in for OkGo (com.lzy.okgo, not served): does the HTTP work through OkHttp 3.14.9.
package com.lzy.okgo;

import android.app.Application;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.base.Request;
import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Holds the shared client and the request defaults; starts GET and POST requests. */
public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient okHttpClient;
    private int retryCount = 3;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> Request<T, ?> get(String url) {
        return new Request<T, Request>("GET", url);
    }

    public static <T> Request<T, ?> post(String url) {
        return new Request<T, Request>("POST", url);
    }

    /**
     * The application is not kept here, unlike OkGo, which stores it.
     */
    public OkGo init(Application application) {
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    /** NO_CACHE is the only mode: nothing is cached, so there is nothing to set. */
    public OkGo setCacheMode(CacheMode mode) {
        return this;
    }

    /** Milliseconds a cached body stays valid; nothing is cached. */
    public OkGo setCacheTime(long time) {
        return this;
    }

    /** How many times a request failing with an IOException is sent again. */
    public OkGo setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) okHttpClient = new OkHttpClient();
        return okHttpClient;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void cancelAll() {
        getOkHttpClient().dispatcher().cancelAll();
    }

    /** Cancels the queued and running calls whose tag equals this one. */
    public void cancelTag(Object tag) {
        Dispatcher dispatcher = getOkHttpClient().dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
