package com.bravenix.pmkino3.models.api;

/**
 * Cache-Control header values sent with cacheable requests. DEFAULT sends no header, so the HTTP
 * cache applies the server's own caching rules.
 */
public enum CacheControl {
    DEFAULT(null),
    FORCE_NETWORK("no-cache"),
    // A missing cache entry gives a 504, which ErrorHandlingInterceptor retries over the network.
    FORCE_CACHE("only-if-cached, max-stale=" + Integer.MAX_VALUE);

    public final String val;

    CacheControl(String val) {
        this.val = val;
    }
}
