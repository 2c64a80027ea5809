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
    private final String method;
    private final String url;
    private Object tag;
    private HttpParams params = new HttpParams();
    private boolean isMultipart;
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

    /** NO_CACHE is the only mode, so the answer always comes from the network. */
    public Request<T, R> cacheMode(CacheMode cacheMode) {
        return this;
    }

    /** The key a cached answer would be kept under; nothing is cached. */
    public Request<T, R> cacheKey(String cacheKey) {
        return this;
    }

    public void execute(AbsCallback<T> callback) {
        this.callback = callback;
        deliver(() -> callback.onStart(this));
        send(build(), 0);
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
    private void send(okhttp3.Request request, int attempt) {
        call = OkGo.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                failed(c);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) {
                T body;
                try (okhttp3.Response answer = response) {
                    body = callback.convertResponse(answer, Request.this::deliver);
                } catch (IOException e) {
                    failed(c);
                    return;
                } catch (RuntimeException e) {
                    deliver(() -> callback.onError(new Response<>(null, -1)));
                    deliver(callback::onFinish);
                    return;
                }
                deliver(() -> callback.onSuccess(new Response<>(body, response.code())));
                deliver(callback::onFinish);
            }

            private void failed(Call c) {
                if (c.isCanceled()) return;
                if (attempt < OkGo.getInstance().getRetryCount()) {
                    send(request, attempt + 1);
                    return;
                }
                deliver(() -> callback.onError(new Response<>(null, -1)));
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
}
