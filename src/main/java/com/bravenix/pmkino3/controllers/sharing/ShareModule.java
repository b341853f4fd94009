/*
 * Dagger module that binds ShareManager to one AndroidShareManager per component, built from the
 * app and the cinema info provider.
 */
package com.bravenix.pmkino3.controllers.sharing;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ShareModule {

    @Provides
    @Singleton
    ShareManager provideShareManager(Pmkino3App app, CinemaInfoProvider cipProvider) {
        return new AndroidShareManager(app, cipProvider);
    }
}
