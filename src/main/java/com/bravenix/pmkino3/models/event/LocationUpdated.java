/*
 * Carries a device location on the event stream; the location may be null, and getLocation returns
 * it as given.
 */
package com.bravenix.pmkino3.models.event;

import android.location.Location;

import androidx.annotation.Nullable;

public final class LocationUpdated implements Event {

    private final Location location;

    public LocationUpdated(@Nullable Location location) {
        this.location = location;
    }

    @Nullable
    public Location getLocation() {
        return location;
    }
}
