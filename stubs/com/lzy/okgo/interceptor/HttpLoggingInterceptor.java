// Stand-in for OkGo (com.lzy.okgo, not served): does the HTTP work through OkHttp 3.14.9.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/** Logs requests and answers with java.util.logging; bodies are read from copies, never consumed. */
public class HttpLoggingInterceptor implements Interceptor {
    /**
     * Only NONE and BODY exist in this stub, unlike OkGo, whose Level also has HEADERS for logging
     * headers without bodies.
     */
    public enum Level { NONE, BODY }

    private final Logger logger;
    private volatile Level printLevel = Level.NONE;
    private volatile java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    /** The java.util.logging level the lines are written at. */
    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) return chain.proceed(request);
        StringBuilder log = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        log.append('\n').append(request.headers());
        RequestBody body = request.body();
        if (body != null) {
            String text = "(binary body)";
            if (isText(body.contentType())) {
                Buffer copy = new Buffer();
                body.writeTo(copy);
                text = copy.readString(body.contentType().charset(StandardCharsets.UTF_8));
            }
            log.append('\n').append(text);
        }
        logger.log(colorLevel, log.toString());

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.log(colorLevel, "<-- HTTP FAILED: " + e);
            throw e;
        }
        log = new StringBuilder("<-- ").append(response.code()).append(' ').append(response.message()).append(' ')
                .append(response.request().url()).append(" (").append((System.nanoTime() - start) / 1_000_000).append("ms)");
        log.append('\n').append(response.headers());
        if (response.body() != null) {
            log.append('\n').append(isText(response.body().contentType()) ? response.peekBody(1024 * 1024).string() : "(binary body)");
        }
        logger.log(colorLevel, log.toString());
        return response;
    }

    private static boolean isText(MediaType type) {
        return type != null && (type.type().equals("text") || type.subtype().matches(".*(json|xml|html|form-urlencoded).*"));
    }
}
