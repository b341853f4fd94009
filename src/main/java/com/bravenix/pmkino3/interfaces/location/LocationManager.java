package com.bravenix.pmkino3.interfaces.location;

import android.location.Location;

import androidx.annotation.Nullable;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.event.EventStream;

import io.reactivex.Observable;

/**
 * Source of the device location.
 */
public interface LocationManager {

    void init(Pmkino3App app, EventStream eventStream);

    /**
     * The last known location, or null when none is known yet.
     */
    @Nullable
    Location getLastLocation();

    /**
     * Location updates; with keepRunning false the caller expects a single fix.
     */
    Observable<Location> start(boolean keepRunning);
}
