/*
 * Dagger provider for ApiManager: each get() pulls the cinema info provider, the OkHttp client
 * factory and the storage from their providers and hands them to ApiModule.provideApiManager,
 * which must not return null.
 */
package com.bravenix.pmkino3.controllers.network.api;

import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.network.OkHttpClientFactory;
import com.bravenix.pmkino3.controllers.storage.Storage;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ApiModule_ProvideApiManagerFactory implements Provider<ApiManager> {
  private final ApiModule module;

  private final javax.inject.Provider<CinemaInfoProvider> cinemaInfoProvider;

  private final javax.inject.Provider<OkHttpClientFactory> httpClientFactoryProvider;

  private final javax.inject.Provider<Storage> storageProvider;

  public ApiModule_ProvideApiManagerFactory(ApiModule module,
      javax.inject.Provider<CinemaInfoProvider> cinemaInfoProvider,
      javax.inject.Provider<OkHttpClientFactory> httpClientFactoryProvider,
      javax.inject.Provider<Storage> storageProvider) {
    this.module = module;
    this.cinemaInfoProvider = cinemaInfoProvider;
    this.httpClientFactoryProvider = httpClientFactoryProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public ApiManager get() {
    // Arguments resolve in the order cinema info, client factory, storage. Each call resolves them
    // afresh and calls the module again, because no result is kept here.
    return provideApiManager(module, cinemaInfoProvider.get(), httpClientFactoryProvider.get(), storageProvider.get());
  }

  public static ApiModule_ProvideApiManagerFactory create(ApiModule module,
      javax.inject.Provider<CinemaInfoProvider> cinemaInfoProvider,
      javax.inject.Provider<OkHttpClientFactory> httpClientFactoryProvider,
      javax.inject.Provider<Storage> storageProvider) {
    return new ApiModule_ProvideApiManagerFactory(module, cinemaInfoProvider, httpClientFactoryProvider, storageProvider);
  }

  public static ApiManager provideApiManager(ApiModule instance,
      CinemaInfoProvider cinemaInfoProvider, OkHttpClientFactory httpClientFactory,
      Storage storage) {
    // Throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideApiManager(cinemaInfoProvider, httpClientFactory, storage));
  }
}
