/*
 * Dagger module that binds TrailerPlayerProvider to one DefaultTrailerPlayerProvider per
 * component, constructed with the app.
 */
package com.bravenix.pmkino3.controllers.trailer;

import com.bravenix.pmkino3.Pmkino3App;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class TrailerModule {

    @Provides
    @Singleton
    TrailerPlayerProvider provideTrailerPlayerProvider(Pmkino3App app) {
        return new DefaultTrailerPlayerProvider(app);
    }
}
