/*
 * Dagger module that provides one shared DefaultRxSchedulers instance wherever RxSchedulers is
 * injected.
 */
package com.bravenix.pmkino3.controllers.rx;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class RxModule {

    @Provides
    @Singleton
    RxSchedulers provideSchedulers() {
        return new DefaultRxSchedulers();
    }
}
