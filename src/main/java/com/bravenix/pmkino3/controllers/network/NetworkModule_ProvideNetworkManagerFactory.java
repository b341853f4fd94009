/*
 * Dagger provider that gets a NetworkManager from NetworkModule, passing it the current app
 * instance.
 */
package com.bravenix.pmkino3.controllers.network;

import com.bravenix.pmkino3.Pmkino3App;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NetworkModule_ProvideNetworkManagerFactory implements Provider<NetworkManager> {
  private final NetworkModule module;

  private final javax.inject.Provider<Pmkino3App> appProvider;

  public NetworkModule_ProvideNetworkManagerFactory(NetworkModule module,
      javax.inject.Provider<Pmkino3App> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public NetworkManager get() {
    // No instance is kept here, so each get() resolves the app again and calls the module again.
    return provideNetworkManager(module, appProvider.get());
  }

  public static NetworkModule_ProvideNetworkManagerFactory create(NetworkModule module,
      javax.inject.Provider<Pmkino3App> appProvider) {
    return new NetworkModule_ProvideNetworkManagerFactory(module, appProvider);
  }

  public static NetworkManager provideNetworkManager(NetworkModule instance, Pmkino3App app) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideNetworkManager(app));
  }
}
