package com.bravenix.pmkino3.controllers.sharing;

import android.content.Intent;

import com.bravenix.pmkino3.models.MovieShare;

import io.reactivex.Single;

/**
 * Builds share intents; the caller wraps them in a chooser.
 */
public interface ShareManager {

    Single<Intent> getShareMovieIntent(MovieShare movieShare);
}
