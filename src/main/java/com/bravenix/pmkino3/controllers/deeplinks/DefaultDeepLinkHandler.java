/*
 * Checks a link's scheme, host and single path segment, then asks the server for that movie. It
 * then builds a MainActivity intent carrying the movie's id in the pntf_mvid extra.
 */
package com.bravenix.pmkino3.controllers.deeplinks;

import android.content.Intent;
import android.net.Uri;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.views.main.MainActivity;

import io.reactivex.Single;

import java.util.List;

/**
 * Resolves "drivein://movie/&lt;movieId&gt;" to the movie list with that movie highlighted, once the
 * server knows the movie.
 */
public final class DefaultDeepLinkHandler implements DeepLinkHandler {

    private static final String SCHEME = "drivein";
    private static final String HOST_MOVIE = "movie";

    private final Pmkino3App app;
    private final ApiManager apiManager;

    public DefaultDeepLinkHandler(Pmkino3App app, ApiManager apiManager) {
        this.app = app;
        this.apiManager = apiManager;
    }

    @Override
    public Single<Intent> resolve(Uri uri) {
        // defer makes each subscription validate and fetch again. It also delivers failed checks,
        // and a non-numeric segment that makes Long.parseLong throw, as Single errors instead of
        // exceptions thrown from resolve.
        return Single.defer(() -> {
            if (uri == null || !SCHEME.equals(uri.getScheme()) || !HOST_MOVIE.equals(uri.getHost())) {
                return Single.error(new IllegalArgumentException("unknown link " + uri));
            }
            final List<String> segments = uri.getPathSegments();
            if (segments.size() != 1) {
                return Single.error(new IllegalArgumentException("no movie id in " + uri));
            }
            final long movieId = Long.parseLong(segments.get(0));
            return apiManager.getMovie(movieId)
                    .map(movie -> new Intent(app, MainActivity.class).putExtra("pntf_mvid", movie.getId()));
        });
    }
}
