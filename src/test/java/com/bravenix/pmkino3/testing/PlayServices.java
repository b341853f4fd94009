package com.bravenix.pmkino3.testing;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device with Google Play services, where the app takes Firebase messaging for push:
 * {@code @Config(shadows = PlayServices.class)}. Firebase's servers stay out of reach.
 */
@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
public class PlayServices {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
