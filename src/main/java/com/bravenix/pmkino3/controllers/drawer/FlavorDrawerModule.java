/*
 * Dagger module that binds DrawerItemProvider to one DefaultDrawerItemProvider per component. It
 * passes the application, the feature, auth, API and push managers and the cinema info provider
 * straight through, so building the drawer provider also builds any of them not yet created.
 */
package com.bravenix.pmkino3.controllers.drawer;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.feature.FeatureManager;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.interfaces.notify.PushManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class FlavorDrawerModule {

    @Provides
    @Singleton
    DrawerItemProvider provideDrawerItemProvider(Pmkino3App app, FeatureManager featureManager,
            AuthManager authManager, ApiManager apiManager, PushManager pushManager,
            CinemaInfoProvider cinemaInfoProvider) {
        return new DefaultDrawerItemProvider(app, featureManager, authManager, apiManager, pushManager,
                cinemaInfoProvider);
    }
}
