package com.bravenix.pmkino3.controllers.event;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class EventModule {

    @Provides
    @Singleton
    EventStream provideEventStream() {
        return new EventStream();
    }
}
