// Stand-in for the app's API server (/psyt/...), which cannot be had here: JDK HttpServer on
// loopback, state in memory, every answer computed from the request in the {rt, desc, data} shape
// that RequestResultBean reads. Start it with startOnce(); it points ApiUrls at itself through the
// system property psyt.api.host.
package psyt.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {
    public static final int OK = 0;
    public static final int FAILED = 1;
    /** rt of a request whose token names no signed-in user. */
    public static final int SIGNED_OUT = 2;

    private static ApiServer instance;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    public final Archives archives = new Archives(this);
    public final Accounts accounts = new Accounts(this);
    public final My my = new My(this);
    public final Workbench workbench = new Workbench(this);
    public final Collects collects = new Collects(this);
    public final Groups groups = new Groups(this);
    public final GrowUp growUp = new GrowUp(this);

    /** One endpoint: answers a request with a reply. */
    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    /** The params and uploaded files of a request, and the user its token names. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, List<File>> files = new HashMap<>();
        public Accounts.User user;

        public String get(String key) {
            String value = params.get(key);
            if (value == null) throw new IllegalArgumentException("缺少参数 " + key);
            return value;
        }

        public int getInt(String key) {
            return Integer.parseInt(get(key));
        }

        public int getInt(String key, int defValue) {
            return params.containsKey(key) ? getInt(key) : defValue;
        }
    }

    public static class Reply {
        final int rt;
        final String desc;
        final Object data;

        Reply(int rt, String desc, Object data) {
            this.rt = rt;
            this.desc = desc;
            this.data = data;
        }
    }

    public static Reply ok(Object data) {
        return new Reply(OK, "成功", data);
    }

    public static Reply fail(String desc) {
        return new Reply(FAILED, desc, null);
    }

    /** Starts the one server of this process on a free loopback port and points ApiUrls at it. */
    public static synchronized ApiServer startOnce() throws IOException {
        if (instance == null) {
            instance = new ApiServer();
            System.setProperty("psyt.api.host", "http://127.0.0.1:" + instance.server.getAddress().getPort());
        }
        return instance;
    }

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/psyt/", this::serve);
        server.start();
        archives.register();
        accounts.register();
        my.register();
        workbench.register();
        collects.register();
        groups.register();
        growUp.register();
    }

    public String host() {
        return System.getProperty("psyt.api.host");
    }

    /** An endpoint open to everyone. */
    public void open(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** An endpoint for a signed-in user: a token that names nobody gets SIGNED_OUT. */
    public void signedIn(String path, Endpoint endpoint) {
        endpoints.put(path, request -> request.user == null
                ? new Reply(SIGNED_OUT, "登录已失效，请重新登录", null) : endpoint.handle(request));
    }

    /** Builds a JSON object from key, value pairs. */
    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    /** One page of list, start_page counting from 1. */
    public static <T> List<T> page(List<T> list, Request request) {
        int pageLength = request.getInt("page_length", 10);
        int from = Math.min(list.size(), (request.getInt("start_page", 1) - 1) * pageLength);
        return list.subList(from, Math.min(list.size(), from + pageLength));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
        if (endpoint == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        try {
            Request request = new Request();
            parseForm(exchange.getRequestURI().getRawQuery(), request.params);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = readAll(exchange.getRequestBody());
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), request.params);
            }
            request.user = accounts.userOf(request.params.get("token"));
            reply = endpoint.handle(request);
        } catch (IllegalArgumentException e) {
            reply = fail(e.getMessage());
        } catch (Exception e) {
            reply = fail(String.valueOf(e));
        }
        byte[] json = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Reads multipart/form-data: fields into params, file parts into temporary files. */
    private static void parseMultipart(byte[] body, String boundary, Request request) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            String name = between(headers, "name=\"");
            String fileName = between(headers, "filename=\"");
            if (fileName == null) {
                request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                File file = File.createTempFile("upload", "-" + fileName);
                Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                request.files.computeIfAbsent(name, k -> new java.util.ArrayList<>()).add(file);
            }
        }
    }

    private static String between(String text, String start) {
        int from = text.indexOf(start);
        return from < 0 ? null : text.substring(from + start.length(), text.indexOf('"', from + start.length()));
    }
}
