/*
 * Dagger module that supplies one ClockProvider and one TimeInitializer per component; neither
 * needs any dependency.
 */
package com.bravenix.pmkino3.controllers.time;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class TimeModule {

    @Provides
    @Singleton
    ClockProvider provideClockProvider() {
        return new ClockProvider();
    }

    @Provides
    @Singleton
    TimeInitializer provideTimeInitializer() {
        return new TimeInitializer();
    }
}
