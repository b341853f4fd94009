// Stand-in for Smart Location Library (io.nlopez.smartlocation:library and :rx), which no
// registry here serves: only the members this app calls.
package io.nlopez.smartlocation;

import android.content.Context;

/** Entry point: SmartLocation.with(context).location() gives a LocationControl. */
public class SmartLocation {
    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        if (context == null) throw new IllegalArgumentException("context == null");
        return new SmartLocation(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }
}
