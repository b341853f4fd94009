/*
 * Resolves a trailer URL to a YouTube player when that player accepts the URL, and to an empty
 * result otherwise.
 */
package com.bravenix.pmkino3.controllers.trailer;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.interfaces.trailer.TrailerPlayer;
import com.bravenix.pmkino3.trailer.youtube.YouTubeTrailerPlayer;

/**
 * YouTube is the only trailer host the app plays.
 */
public final class DefaultTrailerPlayerProvider implements TrailerPlayerProvider {

    public DefaultTrailerPlayerProvider(Pmkino3App app) {
    }

    @Override
    public Optional<TrailerPlayer> find(String url) {
        if (url == null) {
            return Optional.empty();
        }
        // A new player is built on each call, so callers never share one; a null URL returns
        // before any player is created.
        final TrailerPlayer player = new YouTubeTrailerPlayer();
        return player.canHandle(url) ? Optional.of(player) : Optional.empty();
    }
}
