package com.bravenix.pmkino3.controllers.cinema;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.SelectorUrl;

import io.reactivex.Completable;

/**
 * Knows the cinema the app currently works for.
 */
public interface CinemaInfoProvider {

    void initializeForCinema(Cinema cinema);

    Optional<Cinema> getCinema();

    /** Present only in multi-cinema builds. */
    Optional<SelectorUrl> getSelectorUrl();

    /** Fetches the cinema record from the server and stores it. */
    Completable refreshCinemaFromServer();
}
