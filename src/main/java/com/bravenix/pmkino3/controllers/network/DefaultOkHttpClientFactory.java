/*
 * Builds one OkHttp client in the constructor and hands out copies of it that differ only in
 * timeouts. The baseline client gets TLS from the injected socket factory, a disk cache when a
 * cache directory exists, error handling, header and auth interceptors, any subclass additions
 * and, last, header logging. newClient derives from that baseline, so every client it returns
 * shares the baseline's interceptors, cache and connection pool, and evictCache clears that one
 * cache. Both subclass hooks run inside this constructor, before the subclass's own fields are
 * assigned.
 */
package com.bravenix.pmkino3.controllers.network;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.event.EventStream;
import com.bravenix.pmkino3.models.api.AuthInterceptor;
import com.bravenix.pmkino3.models.api.ErrorHandlingInterceptor;
import com.bravenix.pmkino3.models.api.HeaderInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.internal.Util;
import okhttp3.logging.HttpLoggingInterceptor;

import timber.log.Timber;

public abstract class DefaultOkHttpClientFactory implements OkHttpClientFactory {
    protected final Pmkino3App app;
    private final OkHttpClient defaultHttpClient;

    public DefaultOkHttpClientFactory(Pmkino3App app,
                                      EventStream eventStream,
                                      AuthManager authManager,
                                      SSLSocketFactory sslSocketFactory) {
        this.app = app;
        this.defaultHttpClient = createBaselineHttpClient(app, eventStream, authManager, sslSocketFactory);
    }

    @Override
    public OkHttpClient newClient(long timeoutMillis) {
        // Only the read and connect timeouts change, and the write timeout and everything else
        // come from the baseline; newClient(15000) gives 15-second read and connect limits, and 0
        // means no limit.
        return defaultHttpClient.newBuilder()
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    @Override
    public void evictCache() {
        File cacheDir = app.getCacheDir();
        if (cacheDir != null) {
            try {
                // The baseline client's own cache, which it has whenever there is a cache directory.
                defaultHttpClient.cache().evictAll();
            } catch (IOException e) {
                // A failed eviction is only logged, so callers never see an error.
                Timber.e(e);
            }
        }
    }

    protected abstract HeaderInterceptor getHeaderInterceptor();

    protected void onConfigureHttpClient(OkHttpClient.Builder builder) {}

    private OkHttpClient createBaselineHttpClient(Pmkino3App app,
                                                  EventStream eventStream,
                                                  AuthManager authManager,
                                                  SSLSocketFactory sslSocketFactory) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // TLS connections come from the given socket factory; the platform's trust manager, which
        // OkHttp itself pairs with its default one, only cleans certificate chains.
        builder.sslSocketFactory(sslSocketFactory, Util.platformTrustManager());

        File cacheDir = app.getCacheDir();
        if (cacheDir != null)
            builder.cache(new Cache(cacheDir, 25 * 1024 * 1024));

        // As an application interceptor it runs once per call, including calls answered from the
        // cache.
        builder.addInterceptor(new ErrorHandlingInterceptor(eventStream));
        // Network interceptors run only when a request really goes to the network, in the order
        // they were added.
        builder.addNetworkInterceptor(getHeaderInterceptor());
        builder.addNetworkInterceptor(new AuthInterceptor(authManager));

        // Subclass additions come before the logger, so any network interceptor a subclass adds
        // runs first and its header changes appear in the log.
        onConfigureHttpClient(builder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> Timber.tag("API").v(s));
        loggingInterceptor.setLevel(app.getAppInfo().getDebug() ?
                HttpLoggingInterceptor.Level.HEADERS :
                HttpLoggingInterceptor.Level.NONE
        );
        builder.addNetworkInterceptor(loggingInterceptor);

        return builder.build();
    }
}
