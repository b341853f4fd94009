package com.bravenix.pmkino3.controllers.trailer;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.interfaces.trailer.TrailerPlayer;

/**
 * Finds a player for a trailer URL.
 */
public interface TrailerPlayerProvider {

    /**
     * A new player that can play the URL; empty for a null URL or one no player handles.
     */
    Optional<TrailerPlayer> find(String url);
}
