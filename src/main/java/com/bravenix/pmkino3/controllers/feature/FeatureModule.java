package com.bravenix.pmkino3.controllers.feature;

import com.bravenix.pmkino3.Pmkino3App;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class FeatureModule {

    @Provides
    @Singleton
    FeatureManager provideFeatureManager(Pmkino3App app) {
        return new AppFeatureManager(app);
    }
}
