// Stand-in for Smart Location Library (io.nlopez.smartlocation:library and :rx), which no
// registry here serves: only the members this app calls.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Location access over the system LocationManager. Without location permission the calls give
 * no location (null, no updates) instead of throwing.
 */
public class LocationControl {
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 10f;

    private final Context context;
    private final LocationManager manager;
    private LocationListener systemListener;

    LocationControl(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public LocationState state() {
        return new LocationState(context);
    }

    /** Most recent last-known fix over all providers, or null. */
    public Location getLastLocation() {
        if (manager == null) return null;
        Location best = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            return best;
        }
        return best;
    }

    /** Requests updates from the enabled GPS and network providers on the main looper. */
    @SuppressWarnings("deprecation") // onStatusChanged must exist for API < 29
    public void start(final OnLocationUpdatedListener listener) {
        stop();
        if (manager == null || listener == null) return;
        systemListener = new LocationListener() {
            @Override public void onLocationChanged(Location location) {
                if (location != null) listener.onLocationUpdated(location);
            }

            @Override public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override public void onProviderEnabled(String provider) {
            }

            @Override public void onProviderDisabled(String provider) {
            }
        };
        LocationState state = state();
        try {
            if (state.isGpsAvailable()) request(LocationManager.GPS_PROVIDER);
            if (state.isNetworkAvailable()) request(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            stop();
        }
    }

    public void stop() {
        if (manager != null && systemListener != null) {
            try {
                manager.removeUpdates(systemListener);
            } catch (SecurityException ignored) {
                // nothing was registered without permission
            }
        }
        systemListener = null;
    }

    private void request(String provider) {
        try {
            manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, systemListener,
                    Looper.getMainLooper());
        } catch (IllegalArgumentException e) { // provider missing on this device
        }
    }
}
