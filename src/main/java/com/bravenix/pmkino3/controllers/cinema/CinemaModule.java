/*
 * Dagger module that binds CinemaInfoProvider to one AssetCinemaInfoProvider per component. It is
 * built from the application, the storage and the feature manager, with ApiManager passed as a
 * Lazy so it is created only on its first get().
 */
package com.bravenix.pmkino3.controllers.cinema;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.feature.FeatureManager;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.storage.Storage;

import dagger.Lazy;
import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class CinemaModule {

    @Provides
    @Singleton
    CinemaInfoProvider provideCinemaInfoProvider(Pmkino3App app, Storage storage, FeatureManager featureManager,
            Lazy<ApiManager> apiManager) {
        return new AssetCinemaInfoProvider(app, storage, featureManager, apiManager);
    }
}
