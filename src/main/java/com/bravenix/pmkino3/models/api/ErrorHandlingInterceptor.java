/*
 * Turns failed OkHttp calls into app-wide events or exceptions. intercept runs the request and
 * passes the response to handleResponse; a timeout or an unknown host first emits an event on the
 * shared EventStream and is then rethrown. handleResponse passes 2xx and 3xx through unchanged and
 * emits events for 403 and 418 before returning that response. It retries a 504 once without
 * Cache-Control and throws ApiException for any other code.
 */
package com.bravenix.pmkino3.models.api;

import com.bravenix.pmkino3.controllers.event.EventStream;
import com.bravenix.pmkino3.models.event.ConnectionTimeout;
import com.bravenix.pmkino3.models.event.DeviceTimeInvalid;
import com.bravenix.pmkino3.models.event.LoginRequired;
import com.bravenix.pmkino3.models.event.NoConnection;
import com.bravenix.pmkino3.models.exception.ApiException;
import com.bravenix.pmkino3.utils.Json;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSource;

/**
 * Handles errors in API requests, such as time incongruence and unauthenticated requests.
 */
public final class ErrorHandlingInterceptor implements Interceptor {
    private final EventStream eventStream;

    public ErrorHandlingInterceptor(EventStream eventStream) {
        this.eventStream = eventStream;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            Response originalResponse = chain.proceed(chain.request());
            return handleResponse(chain, originalResponse);
        } catch (Exception e) {
            if (e instanceof SocketTimeoutException) {
                eventStream.emit(new ConnectionTimeout());
            } else if (e instanceof UnknownHostException) {
                eventStream.emit(new NoConnection());
            }
            throw e;
        }
    }

    private Response handleResponse(Chain chain, Response originalResponse) throws IOException {
        int code = originalResponse.code();
        // For example, 200 and 304 skip this block and are returned untouched, while 199, 404 and
        // 500 enter it.
        if (code < 200 || code >= 400) {
            final BufferedSource source = originalResponse.body().source();
            // Buffers the whole body, then reads from a clone of the buffer, so the body handed to
            // the caller is still unread.
            source.request(Long.MAX_VALUE);
            final ErrorResponse errorResponse = Json.from(source.buffer().clone().readString(Charset.forName("UTF-8")), ErrorResponse.class);

            switch (code) {
                case 418: // pmkino uses this for "device time out of sync"
                    eventStream.emit(new DeviceTimeInvalid());
                    break;
                case 403:
                    eventStream.emit(new LoginRequired());
                    break;
                case 504:
                    // re-request without the Cache-Control header
                    Request overrideRequest = chain.request().newBuilder()
                        .removeHeader("Cache-Control")
                        .build();
                    // The first response is closed before the second request goes out.
                    originalResponse.close();
                    Response responseFresh = chain.proceed(overrideRequest);
                    // A second 504 stops the retries by throwing an IOException.
                    if (responseFresh.code() == 504) {
                        responseFresh.close();
                        throw new IOException("no cached entry");
                    }
                    // The retried response goes through the same rules, so a fresh 403 still emits
                    // LoginRequired and a fresh 404 still throws.
                    return handleResponse(chain, responseFresh); // handle new result
                default:
                    throw new ApiException(errorResponse);
            }
        }
        // Reached for 2xx and 3xx and after the 403 or 418 events; in those two cases the error
        // response itself goes back to the caller.
        return originalResponse;
    }
}
