// Stand-in for OkGo (com.lzy.okgo, not served): does the HTTP work through OkHttp 3.14.9.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Keeps cookies in SharedPreferences, one entry per domain, path and name. */
public class SPCookieStore {
    private final SharedPreferences prefs;

    public SPCookieStore(Context context) {
        prefs = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
    }

    /** Stores the cookies; one already expired removes the stored one. */
    public synchronized void saveCookies(List<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie c : cookies) {
            String key = c.domain() + c.path() + "|" + c.name();
            if (c.expiresAt() < System.currentTimeMillis()) {
                editor.remove(key);
            } else {
                String flags = (c.hostOnly() ? "h" : "") + (c.secure() ? "s" : "") + (c.httpOnly() ? "o" : "") + (c.persistent() ? "p" : "");
                editor.putString(key, c.domain() + "\t" + c.path() + "\t" + c.name() + "\t" + c.expiresAt() + "\t" + flags + "\t" + c.value());
            }
        }
        editor.apply();
    }

    /** The stored cookies that are not expired and match the url. */
    public synchronized List<Cookie> loadCookies(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (Object value : prefs.getAll().values()) {
            String[] f = ((String) value).split("\t", 6);
            Cookie.Builder b = new Cookie.Builder().name(f[2]).value(f[5]).path(f[1]);
            if (f[4].contains("h")) b.hostOnlyDomain(f[0]); else b.domain(f[0]);
            if (f[4].contains("p")) b.expiresAt(Long.parseLong(f[3]));
            if (f[4].contains("s")) b.secure();
            if (f[4].contains("o")) b.httpOnly();
            Cookie cookie = b.build();
            if (cookie.expiresAt() >= System.currentTimeMillis() && cookie.matches(url)) cookies.add(cookie);
        }
        return cookies;
    }
}
