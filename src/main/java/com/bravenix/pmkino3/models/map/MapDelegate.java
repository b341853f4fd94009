package com.bravenix.pmkino3.models.map;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.bravenix.pmkino3.functions.Action1;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;

/**
 * Forwards the host's lifecycle to a MapView and hands out its map once Google Play services are
 * usable. If they are missing but fixable, the fix is offered once; after it succeeded the
 * pending map request is retried from onActivityResult.
 */
public final class MapDelegate {

    private static final int REQUEST_RESOLVE_PLAY_SERVICES = 9001;

    private final MapView mapView;
    private boolean resolutionOffered = false;
    private Action1<GoogleMap> pendingOnMap;
    private Action1<Throwable> pendingOnError;

    public MapDelegate(MapView mapView, @Nullable Bundle savedInstanceState) {
        this.mapView = mapView;
        mapView.onCreate(savedInstanceState);
    }

    /**
     * onMap runs on the main thread once the map is ready; onError runs at once when Google Play
     * services are unavailable.
     */
    public void getMapAsync(Action1<GoogleMap> onMap, Action1<Throwable> onError) {
        final Context context = mapView.getContext();
        final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        final int status = availability.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            final Activity activity = activityOf(context);
            if (!resolutionOffered && activity != null && availability.isUserResolvableError(status)) {
                resolutionOffered = true;
                pendingOnMap = onMap;
                pendingOnError = onError;
                availability.showErrorDialogFragment(activity, status, REQUEST_RESOLVE_PLAY_SERVICES);
            }
            onError.call(new IllegalStateException("Google Play services unavailable: " + availability.getErrorString(status)));
            return;
        }
        MapsInitializer.initialize(context);
        mapView.getMapAsync(map -> {
            // The host hides the map view after an error; a map that arrives later shows it again.
            mapView.setVisibility(View.VISIBLE);
            onMap.call(map);
        });
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQUEST_RESOLVE_PLAY_SERVICES || pendingOnMap == null) return;
        final Action1<GoogleMap> onMap = pendingOnMap;
        final Action1<Throwable> onError = pendingOnError;
        pendingOnMap = null;
        pendingOnError = null;
        if (resultCode == Activity.RESULT_OK) getMapAsync(onMap, onError);
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onDestroy() {
        mapView.onDestroy();
    }

    public void onLowMemory() {
        mapView.onLowMemory();
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    @Nullable
    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
