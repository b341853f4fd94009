/*
 * Dagger module that binds Storage to one SharedPrefsStorage per component. The ApiManager comes
 * in as a dagger Lazy, so it is not created until get is called on it.
 */
package com.bravenix.pmkino3.controllers.storage;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.event.EventStream;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;

import dagger.Lazy;
import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class StorageModule {

    @Provides
    @Singleton
    Storage provideStorage(Pmkino3App app, EventStream eventStream, Lazy<ApiManager> api) {
        return new SharedPrefsStorage(app, eventStream, api);
    }
}
