package com.bravenix.pmkino3.controllers.network.ssl;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@Module
public class SslModule {

    @Provides
    @Singleton
    SSLSocketFactory provideSslSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
