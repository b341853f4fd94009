// Stand-in for Smart Location Library (io.nlopez.smartlocation:library and :rx), which no
// registry here serves: only the members this app calls.
package io.nlopez.smartlocation;

import android.location.Location;

/** Receives location fixes while a LocationControl is started. */
public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
