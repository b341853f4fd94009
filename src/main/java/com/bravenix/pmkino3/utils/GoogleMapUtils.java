package com.bravenix.pmkino3.utils;

import android.content.Context;
import android.graphics.Color;

import com.bravenix.pmkino3.models.CinemaLocation;
import com.bravenix.util.PMUtil;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import de.drivein.android.R;

/**
 * Map helpers. The style and marker take the app's colors so the map matches the theme.
 */
public final class GoogleMapUtils {

    /**
     * A quiet map: points of interest and transit are hidden and water is tinted with the primary
     * color.
     */
    public static MapStyleOptions createStyle(Context context) {
        final int primary = PMUtil.support23getColor(context, R.color.primary);
        final String water = String.format("#%06X", primary & 0xFFFFFF);
        return new MapStyleOptions("["
                + "{\"featureType\":\"poi\",\"stylers\":[{\"visibility\":\"off\"}]},"
                + "{\"featureType\":\"transit\",\"stylers\":[{\"visibility\":\"off\"}]},"
                + "{\"featureType\":\"water\",\"elementType\":\"geometry\",\"stylers\":[{\"color\":\"" + water + "\"},{\"lightness\":60}]}"
                + "]");
    }

    /**
     * The default marker in the hue of the accent color. Needs an initialised map.
     */
    public static BitmapDescriptor coloredMarkerIcon(Context context) {
        final float[] hsv = new float[3];
        Color.colorToHSV(PMUtil.support23getColor(context, R.color.accent), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    public static LatLng toLatLng(CinemaLocation location) {
        return new LatLng(location.getLat(), location.getLng());
    }
}
