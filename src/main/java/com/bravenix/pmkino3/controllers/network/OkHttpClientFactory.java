package com.bravenix.pmkino3.controllers.network;

import okhttp3.OkHttpClient;

public interface OkHttpClientFactory {

    /**
     * A client with the given read and connect timeout, sharing cache and connections with the
     * other clients of this factory.
     */
    OkHttpClient newClient(long timeoutMillis);

    /**
     * Empties the HTTP cache.
     */
    void evictCache();
}
