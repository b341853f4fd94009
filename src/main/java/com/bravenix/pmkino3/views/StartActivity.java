/*
 * Handles each app launch and notification tap without showing a screen. onCreate first configures
 * the API, the cinema provider and the push manager from the stored selector and cinema. It then
 * asks the start router for an immediate destination, passes the incoming extras on to that
 * destination and finishes. Because initializeApi runs before routing, the target intent is built
 * after the API is set up. When the router returns nothing, no screen is opened.
 */
package com.bravenix.pmkino3.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.Routing;
import com.bravenix.pmkino3.models.SelectorUrl;

/**
 * Launcher and target of push notifications, without a screen of its own: sets the API up for
 * the selector and the stored cinema, opens the screen the start router picks (with this
 * intent's extras, e.g. "pntf_mvid") and finishes.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppComponent component = App.daggerComponent(this);
        // Runs before createImmediate, so the router and the screen it opens come after the API is
        // set for the stored selector and cinema.
        initializeApi(component);

        // Null when the launch carried no extras; it goes to the router as it is and is skipped
        // when copying.
        final Bundle extras = getIntent().getExtras();
        final Optional<Routing> routing = component.startRedirectRouter().createImmediate(this, extras);
        if (routing.isPresent()) {
            final Intent intent = routing.get().createIntent(this);
            // Intent.putExtras merges the bundle, so a copied extra replaces any value of the same
            // key that createIntent already put.
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivity(intent);
        }
        // Called whether or not a route was found, so this activity is always closed after
        // onCreate.
        finish();
    }

    /**
     * Selector and cinema are set up independently: either, both or neither may be stored, and a
     * missing cinema leaves only the selector URL applied.
     */
    private static void initializeApi(AppComponent component) {
        final ApiManager apiManager = component.apiManager();
        final CinemaInfoProvider cinemaInfoProvider = component.cinemaInfoProvider();
        final Optional<SelectorUrl> selectorUrl = cinemaInfoProvider.getSelectorUrl();
        if (selectorUrl.isPresent()) {
            apiManager.initializeSelector(selectorUrl.get());
        }
        final Optional<Cinema> cinema = cinemaInfoProvider.getCinema();
        // The same three holders that MainPresenter.requestInitialScreen sets up for the stored
        // cinema.
        if (cinema.isPresent()) {
            apiManager.initializeForCinema(cinema.get());
            cinemaInfoProvider.initializeForCinema(cinema.get());
            component.pushManager().initializeForCinema(cinema.get());
        }
    }
}
