package com.bravenix.pmkino3.controllers.network.api;

import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.network.OkHttpClientFactory;
import com.bravenix.pmkino3.controllers.storage.Storage;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

@Module
public class ApiModule {

    @Provides
    @Singleton
    ApiManager provideApiManager(CinemaInfoProvider cinemaInfoProvider, OkHttpClientFactory httpClientFactory,
            Storage storage) {
        ApiManager apiManager = new DefaultApiManager(cinemaInfoProvider, httpClientFactory, storage);
        // A process restored straight into a later screen skips the start screen, which otherwise
        // sets up the API for the selector and the chosen cinema.
        cinemaInfoProvider.getSelectorUrl().ifPresent(apiManager::initializeSelector);
        cinemaInfoProvider.getCinema().ifPresent(apiManager::initializeForCinema);
        return apiManager;
    }

    @Provides
    OkHttpClient provideOkHttpClient(ApiManager manager) {
        return manager.getHttpClient();
    }
}
