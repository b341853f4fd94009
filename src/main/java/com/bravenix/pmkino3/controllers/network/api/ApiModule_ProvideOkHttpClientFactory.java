/*
 * Dagger provider for the OkHttpClient that ApiModule derives from an ApiManager; each get()
 * resolves the manager first and then asks the module for the client.
 */
package com.bravenix.pmkino3.controllers.network.api;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class ApiModule_ProvideOkHttpClientFactory implements Provider<OkHttpClient> {
  private final ApiModule module;

  private final javax.inject.Provider<ApiManager> managerProvider;

  public ApiModule_ProvideOkHttpClientFactory(ApiModule module,
      javax.inject.Provider<ApiManager> managerProvider) {
    this.module = module;
    this.managerProvider = managerProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(module, managerProvider.get());
  }

  public static ApiModule_ProvideOkHttpClientFactory create(ApiModule module,
      javax.inject.Provider<ApiManager> managerProvider) {
    return new ApiModule_ProvideOkHttpClientFactory(module, managerProvider);
  }

  public static OkHttpClient provideOkHttpClient(ApiModule instance, ApiManager manager) {
    // A null client from the module is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient(manager));
  }
}
