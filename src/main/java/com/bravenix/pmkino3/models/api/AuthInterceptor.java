/*
 * Each call reads the key from AuthManager when the request is sent, so a sign-in or sign-out
 * takes effect on the next request without rebuilding the client.
 */
package com.bravenix.pmkino3.models.api;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.controllers.auth.AuthManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the signed-in user's api key to every request; requests go out unchanged while nobody is
 * signed in.
 */
public final class AuthInterceptor implements Interceptor {
    private static final String HEADER_API_KEY = "Pmkino-Api-Key";

    private final AuthManager authManager;

    public AuthInterceptor(AuthManager authManager) {
        this.authManager = authManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        final Optional<String> apiKey = authManager.currentApiKey();
        if (apiKey.isPresent()) {
            // Request is immutable, so a rebuilt copy carries the header; header replaces any
            // value already set under that name.
            request = request.newBuilder().header(HEADER_API_KEY, apiKey.get()).build();
        }
        return chain.proceed(request);
    }
}
