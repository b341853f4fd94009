/*
 * Stamps every outgoing request with a timestamp, the client version and a fixed User-Agent, then
 * rewrites the headers of the response on its way back. Subclasses supply both version strings.
 * The instance keeps the latest Set-Cookie value from non-image responses, and image responses get
 * a three-day cache lifetime.
 */
package com.bravenix.pmkino3.models.api;

import com.bravenix.pmkino3.utils.LibraryUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public abstract class HeaderInterceptor implements Interceptor {
    private String currentCookie;

    protected abstract String getVersion();

    protected abstract String getVersionWithCode();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();

        // Whole seconds times 1000, so the value always ends in 000; a time 12.7 s after the epoch
        // sends 12000.
        final long millisec = LibraryUtil.utcNow().toEpochSecond() * 1000;

        final Request.Builder builder = request.newBuilder();
        builder.addHeader("X-Timestamp", String.valueOf(millisec));
        builder.addHeader("X-Pmkino-Client-Version", getVersion());
        builder.removeHeader("User-Agent").addHeader("User-Agent", "pmkino-android/" + getVersionWithCode());

        Response originalResponse = chain.proceed(builder.build());

        // A missing Content-Type defaults to "", which counts as not an image.
        boolean isImage = originalResponse.header("Content-Type", "").contains("image/");
        if (!isImage) {
            final String cookie = originalResponse.header("Set-Cookie");
            if (cookie != null) {
                currentCookie = cookie;
                Timber.w("%s#intercept(): Updated cookie", this);
            }
        }

        // 60 * 60 * 24 * 3 is 259200 seconds; any Cache-Control the server sent is removed first,
        // so only this one remains.
        Response response = isImage
            // replace cache header so all images are cached for 3 days
            ? originalResponse.newBuilder().removeHeader("Cache-Control").addHeader("Cache-Control", "max-age=" + 60 * 60 * 24 * 3).build()
            : originalResponse;
        // These four headers are stripped from every response, image or not.
        return response.newBuilder()
            .removeHeader("ETag")
            .removeHeader("Last-Modified")
            .removeHeader("Expires")
            .removeHeader("Date")
            .build();
    }
}
