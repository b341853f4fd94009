package com.bravenix.pmkino3.controllers.router;

import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.feature.FeatureManager;
import com.bravenix.pmkino3.controllers.storage.Storage;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class FlavorRouterModule {

    @Provides
    @Singleton
    StartRedirectRouter provideStartRedirectRouter(Storage storage, FeatureManager fm, CinemaInfoProvider cip) {
        return new DisableTabletsRedirectRouter(storage, fm, cip);
    }
}
