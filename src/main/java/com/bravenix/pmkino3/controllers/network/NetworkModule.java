package com.bravenix.pmkino3.controllers.network;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.event.EventStream;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;
import javax.net.ssl.SSLSocketFactory;

@Module
public class NetworkModule {

    @Provides
    @Singleton
    NetworkManager provideNetworkManager(Pmkino3App app) {
        return new AndroidNetworkManager(app);
    }

    @Provides
    @Singleton
    OkHttpClientFactory provideOkHttpClientFactory(Pmkino3App app, EventStream eventStream, AuthManager authManager,
            SSLSocketFactory sslSocketFactory) {
        return new AppOkHttpClientFactory(app, eventStream, authManager, sslSocketFactory);
    }
}
