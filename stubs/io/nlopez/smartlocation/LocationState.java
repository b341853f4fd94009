// Stand-in for Smart Location Library (io.nlopez.smartlocation:library and :rx), which no
// registry here serves: only the members this app calls.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

/** Whether location is switched on and whether a GPS or network provider is enabled. */
public class LocationState {
    private final LocationManager manager;
    private final Context context;

    LocationState(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("deprecation") // LOCATION_MODE is the only switch before API 28
    public boolean locationServicesEnabled() {
        if (manager == null) return false;
        if (Build.VERSION.SDK_INT >= 28) return manager.isLocationEnabled();
        try {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE)
                    != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            return isAnyProviderAvailable();
        }
    }

    public boolean isAnyProviderAvailable() {
        return isGpsAvailable() || isNetworkAvailable();
    }

    public boolean isGpsAvailable() {
        return providerEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkAvailable() {
        return providerEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean providerEnabled(String provider) {
        try {
            return manager != null && manager.isProviderEnabled(provider);
        } catch (RuntimeException e) { // unknown provider on some devices
            return false;
        }
    }
}
