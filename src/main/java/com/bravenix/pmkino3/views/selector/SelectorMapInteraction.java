/*
 * Runs the cinema map on the selector screen. configure stores the map, applies the style and UI
 * limits, adds a marker for each cinema that has a position, fits the camera to those markers plus
 * the user's location, and keeps that camera update as the origin. When a camera move started by a
 * user gesture comes to rest, the camera animates back to the origin. updateLocation refreshes the
 * location layer and the markers, and destroy detaches the listeners and forgets the map and the
 * origin.
 */
package com.bravenix.pmkino3.views.selector;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Optional;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.utils.GoogleMapUtils;

import de.drivein.android.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class SelectorMapInteraction {

    private Optional<GoogleMap> map = Optional.empty();
    private Optional<CameraUpdate> cameraOrigin = Optional.empty();
    private int mapPadding;
    private int animationDuration;
    /**
     * Records the reason code of the most recent camera move, so the idle listener can tell a user
     * drag from a move the app started.
     */
    private final AtomicInteger lastCameraMovementType = new AtomicInteger();

    private final GoogleMap.OnCameraMoveStartedListener cameraMoveStartedListener = lastCameraMovementType::set;
    private final GoogleMap.OnCameraIdleListener cameraIdleListener = () -> {

        if (!map.isPresent()) {
            return;
        }

        if (!cameraOrigin.isPresent()) {
            return;
        }

        // Moves the app starts with animateCamera are reported with a non-gesture reason, so the
        // animation back to the origin does not trigger another snap-back.
        if (lastCameraMovementType.get() == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            map.get().animateCamera(cameraOrigin.get(), animationDuration, null);
        }
    };

    private boolean initialized = false;

    private List<Cinema> cinemas;
    private Location location;

    private final Action1<Cinema> onInfoWindowClick;

    SelectorMapInteraction(final List<Cinema> cinemas,
                           final Location location,
                           final Action1<Cinema> onInfoWindowClick) {

        this.cinemas = cinemas;
        this.location = location;
        this.onInfoWindowClick = onInfoWindowClick;
    }

    void configure(@Nullable final Context context, final GoogleMap map) {

        // With no context the map is not stored, so later calls that check the map leave it
        // untouched.
        if (context == null) {
            return;
        }

        this.map = Optional.of(map);

        final Resources resources = context.getResources();
        this.mapPadding = resources.getDimensionPixelSize(R.dimen.selector_map_padding);
        this.animationDuration = resources.getInteger(R.integer.selector_map_animation_duration);

        map.setMapStyle(GoogleMapUtils.createStyle(context));

        updateMarkers(context);

        final UiSettings uiSettings = map.getUiSettings();
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setIndoorLevelPickerEnabled(false);
        // All gestures are disabled and then only scrolling is re-enabled, so the user can pan but
        // cannot zoom, rotate or tilt; each pan is undone at idle.
        uiSettings.setAllGesturesEnabled(false);
        uiSettings.setScrollGesturesEnabled(true);

        map.setOnCameraMoveStartedListener(cameraMoveStartedListener);
        map.setOnCameraIdleListener(cameraIdleListener);
        // The marker's tag is the Cinema set in updateMarkers, so the click hands back the cinema
        // object itself.
        map.setOnInfoWindowClickListener(marker -> onInfoWindowClick.call((Cinema) marker.getTag()));

        initialized = true;
    }

    void updateLocation(final  Context context, final Location location) {

        this.location = location;

        // Only the coarse location permission is checked before the location layer is turned on.
        final boolean hasLocationPermissions = ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // Does nothing before configure, but the new location is already stored and is included
        // when configure draws the markers.
        map.executeIfPresent(m -> m.setMyLocationEnabled(hasLocationPermissions));

        updateMarkers(context);
    }

    void destroy() {

        if (map.isPresent()) {
            final GoogleMap map = this.map.get();
            map.setOnCameraMoveStartedListener(null);
            map.setOnCameraIdleListener(null);
            map.setOnInfoWindowClickListener(null);
            this.map = Optional.empty();
        }

        if (cameraOrigin.isPresent()) {
            cameraOrigin = Optional.empty();
        }

        initialized = false;
    }

    /**
     * Adds a tagged marker for each cinema with a position, builds bounds over those and the
     * user's location, and moves the camera to them.
     */
    private void updateMarkers(final Context context) {

        if (context == null || !map.isPresent()) {
            return;
        }

        final LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        final BitmapDescriptor icon = GoogleMapUtils.coloredMarkerIcon(context);

        for (final Cinema cinema : cinemas) {
            // A cinema without a position gets no marker.
            if (cinema.getLocation() == null) continue;
            final LatLng coordinates = GoogleMapUtils.toLatLng(cinema.getLocation());

            boundsBuilder.include(coordinates);

            map.get()
                    .addMarker(new MarkerOptions()
                            .title(cinema.getName())
                            .icon(icon)
                            .position(coordinates))
                    .setTag(cinema);
        }

        if (location != null) {
            boundsBuilder.include(new LatLng(location.getLatitude(), location.getLongitude()));
        }

        // With an empty cinema list the camera is not moved and the previous origin is kept.
        if (!cinemas.isEmpty()) {

            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), mapPadding);

            try {
                // moveCamera throws IllegalStateException for bounds with padding before the map
                // has been laid out. The fallback sizes the fit to the screen instead, for example
                // fitting the bounds into 1080 by 1920 pixels minus the padding.
                map.get().moveCamera(update);
            } catch (final IllegalStateException ex) {
                /*
                    the map has no size yet, so use the display size instead
                 */
                final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),
                        displayMetrics.widthPixels, displayMetrics.heightPixels, mapPadding);
                map.get().moveCamera(update);
            }

            // The origin is whichever update was actually applied, so snap-backs return to the
            // same view that was first shown.
            cameraOrigin = Optional.of(update);
        }
    }
}
