package com.bravenix.pmkino3.controllers.log;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.storage.Storage;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ReleaseLogModule {

    @Provides
    @Singleton
    Logger provideLogInitializer(Storage storage) {
        return new ReleaseLogger(storage);
    }

    @Provides
    @Singleton
    PmkinoExceptionHandler provideUncaughtExceptionHandler(Pmkino3App application, Logger logInitializer) {
        return new PmkinoExceptionHandler(application, logInitializer, Thread.getDefaultUncaughtExceptionHandler());
    }
}
