// Stand-in for OkGo (com.lzy.okgo, not served): does the HTTP work through OkHttp 3.14.9.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A GET or POST being set up, then sent through OkGo's OkHttpClient. GET puts the params in the
 * query; POST sends a form, or multipart/form-data when asked or when files are among the params.
 * Once the call is cancelled nothing more reaches the callback (not even onFinish).
 */
public class Request<T, R extends Request> {
    private static final Map<String, Cached> CACHE = new ConcurrentHashMap<>();

    private final String method;
    private final String url;
    private Object tag;
    private HttpParams params = new HttpParams();
    private boolean isMultipart;
    private CacheMode cacheMode;
    private String cacheKey;
    private AbsCallback<T> callback;
    private volatile Call call;

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request<T, R> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Request<T, R> params(HttpParams params) {
        this.params = params;
        return this;
    }

    public Request<T, R> isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return this;
    }

    public Request<T, R> cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public Request<T, R> cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void execute(AbsCallback<T> callback) {
        this.callback = callback;
        CacheMode mode = cacheMode != null ? cacheMode : OkGo.getInstance().getCacheMode();
        String key = cacheKey != null ? cacheKey : url + params;
        deliver(() -> callback.onStart(this));
        T cached = mode == CacheMode.IF_NONE_CACHE_REQUEST || mode == CacheMode.FIRST_CACHE_THEN_REQUEST ? (T) readCache(key) : null;
        if (cached != null) {
            deliver(() -> callback.onCacheSuccess(new Response<>(cached, 200, null)));
            if (mode == CacheMode.IF_NONE_CACHE_REQUEST) {
                deliver(callback::onFinish);
                return;
            }
        }
        send(build(), mode, key, 0);
    }

    private okhttp3.Request build() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
        if (method.equals("GET")) {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.urlParams.entrySet()) query.addQueryParameter(e.getKey(), e.getValue());
            return builder.url(query.build()).get().build();
        }
        builder.url(url);
        if (!isMultipart && params.fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.urlParams.entrySet()) form.add(e.getKey(), e.getValue());
            return builder.post(form.build()).build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.urlParams.entrySet()) multipart.addFormDataPart(e.getKey(), e.getValue());
        for (Map.Entry<String, List<File>> e : params.fileParams.entrySet()) {
            for (File file : e.getValue()) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.get(type != null ? type : "application/octet-stream");
                multipart.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(mediaType, file));
            }
        }
        return builder.post(withUploadProgress(multipart.build())).build();
    }

    /** Sends the request; an IOException (not a cancel) sends it again up to OkGo's retry count. */
    private void send(okhttp3.Request request, CacheMode mode, String key, int attempt) {
        call = OkGo.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                failed(c, e);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) {
                T body;
                try (okhttp3.Response answer = response) {
                    body = callback.convertResponse(answer, Request.this::deliver);
                } catch (IOException e) {
                    failed(c, e);
                    return;
                } catch (RuntimeException e) {
                    deliver(() -> callback.onError(new Response<>(null, -1, e)));
                    deliver(callback::onFinish);
                    return;
                }
                if (response.code() == 200 && mode != CacheMode.NO_CACHE) CACHE.put(key, new Cached(body));
                deliver(() -> callback.onSuccess(new Response<>(body, response.code(), null)));
                deliver(callback::onFinish);
            }

            @SuppressWarnings("unchecked")
            private void failed(Call c, IOException e) {
                if (c.isCanceled()) return;
                if (attempt < OkGo.getInstance().getRetryCount()) {
                    send(request, mode, key, attempt + 1);
                    return;
                }
                T cached = mode == CacheMode.REQUEST_FAILED_READ_CACHE ? (T) readCache(key) : null;
                if (cached != null) deliver(() -> callback.onCacheSuccess(new Response<>(cached, 200, null)));
                else deliver(() -> callback.onError(new Response<>(null, -1, e)));
                deliver(callback::onFinish);
            }
        });
    }

    /** Runs a hook on the main thread, unless the call has been cancelled by then. */
    private void deliver(Runnable hook) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Call current = call;
            if (current == null || !current.isCanceled()) hook.run();
        });
    }

    private static Object readCache(String key) {
        Cached cached = CACHE.get(key);
        long cacheTime = OkGo.getInstance().getCacheTime();
        if (cached != null && cacheTime != -1 && System.currentTimeMillis() - cached.savedAt > cacheTime) {
            CACHE.remove(key);
            return null;
        }
        return cached == null ? null : cached.body;
    }

    /** Reports uploadProgress while the multipart body is written. */
    private RequestBody withUploadProgress(RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Progress progress = new Progress(contentLength());
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        Progress due = progress.add(byteCount, false);
                        if (due != null) deliver(() -> callback.uploadProgress(due));
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }

    private static final class Cached {
        final Object body;
        final long savedAt = System.currentTimeMillis();

        Cached(Object body) {
            this.body = body;
        }
    }
}
