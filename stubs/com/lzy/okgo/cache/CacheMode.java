// Stand-in for OkGo (com.lzy.okgo, not served): does the HTTP work through OkHttp 3.14.9.
package com.lzy.okgo.cache;

/** How a request uses the in-memory cache of 200 bodies (keyed by cacheKey). */
public enum CacheMode {
    /** Network only, nothing stored. */
    NO_CACHE,
    /** Network (HTTP's own caching is left to OkHttp); a 200 body is stored. */
    DEFAULT,
    /** Network; when it fails and a cached body exists, that body goes to onCacheSuccess instead of onError. */
    REQUEST_FAILED_READ_CACHE,
    /** A cached body goes to onCacheSuccess and the network is not asked; without one, network. */
    IF_NONE_CACHE_REQUEST,
    /** A cached body goes to onCacheSuccess first, then the network answer follows. */
    FIRST_CACHE_THEN_REQUEST
}
