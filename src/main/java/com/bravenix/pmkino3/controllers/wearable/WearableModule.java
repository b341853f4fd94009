/*
 * Dagger module that wires the wearable side. It provides one connection per component, and a
 * message handler built from storage, auth and schedulers that shares that same connection
 * instance.
 */
package com.bravenix.pmkino3.controllers.wearable;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.controllers.storage.Storage;
import com.bravenix.pmkino3.interfaces.wearable.DeviceMessageHandler;
import com.bravenix.pmkino3.interfaces.wearable.WearableConnection;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class WearableModule {

    @Provides
    @Singleton
    WearableConnection provideWearableConnection(Pmkino3App app) {
        WearableConnection connection = new NoOpWatchConnection();
        // The connection is initialized with the app here, before any consumer receives it.
        connection.init(app);
        return connection;
    }

    @Provides
    @Singleton
    DeviceMessageHandler provideMessageHandler(Pmkino3App app, Storage storage, WearableConnection wearableConnection,
            AuthManager authManager, RxSchedulers schedulers) {
        return new MessagesFromWatchHandler(app, storage, wearableConnection, authManager, schedulers);
    }
}
