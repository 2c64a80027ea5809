// Stand-in for OkGo (com.lzy.okgo, not served): does the HTTP work through OkHttp 3.14.9.
package com.lzy.okgo.cache;

/** How a request uses a cache; the app asks for none. */
public enum CacheMode {
    /** Network only, nothing stored. */
    NO_CACHE
}
