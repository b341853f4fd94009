/*
 * Holds a cinema's coordinates from the JSON keys "lat" and "lng" and measures how far a device
 * Location is from them.
 */
package com.bravenix.pmkino3.models;

import android.location.Location;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class CinemaLocation {

    @JsonField(name = "lat")
    double lat;
    @JsonField(name = "lng")
    double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * Distance in meters from the given position to the cinema.
     */
    public float getDistance(Location location) {
        // Location.distanceBetween writes the distance into result[0], so one slot is enough.
        float[] result = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), lat, lng, result);
        return result[0];
    }
}
