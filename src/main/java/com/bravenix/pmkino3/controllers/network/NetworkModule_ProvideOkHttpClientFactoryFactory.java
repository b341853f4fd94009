/*
 * Dagger provider for OkHttpClientFactory. On each get() it resolves the app, event stream, auth
 * manager and SSL socket factory from their providers and passes them to
 * NetworkModule.provideOkHttpClientFactory. Nothing is cached here, so each call builds its
 * arguments and asks the module again.
 */
package com.bravenix.pmkino3.controllers.network;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.event.EventStream;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import javax.net.ssl.SSLSocketFactory;

public final class NetworkModule_ProvideOkHttpClientFactoryFactory implements Provider<OkHttpClientFactory> {
  private final NetworkModule module;

  private final javax.inject.Provider<Pmkino3App> appProvider;

  private final javax.inject.Provider<EventStream> eventStreamProvider;

  private final javax.inject.Provider<AuthManager> authManagerProvider;

  private final javax.inject.Provider<SSLSocketFactory> sslSocketFactoryProvider;

  public NetworkModule_ProvideOkHttpClientFactoryFactory(NetworkModule module,
      javax.inject.Provider<Pmkino3App> appProvider, javax.inject.Provider<EventStream> eventStreamProvider,
      javax.inject.Provider<AuthManager> authManagerProvider,
      javax.inject.Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.eventStreamProvider = eventStreamProvider;
    this.authManagerProvider = authManagerProvider;
    this.sslSocketFactoryProvider = sslSocketFactoryProvider;
  }

  @Override
  public OkHttpClientFactory get() {
    // The four dependencies are resolved eagerly, in argument order, before the module method
    // runs; if any provider fails, the call stops before the module is reached.
    return provideOkHttpClientFactory(module, appProvider.get(), eventStreamProvider.get(), authManagerProvider.get(), sslSocketFactoryProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactoryFactory create(NetworkModule module,
      javax.inject.Provider<Pmkino3App> appProvider, javax.inject.Provider<EventStream> eventStreamProvider,
      javax.inject.Provider<AuthManager> authManagerProvider,
      javax.inject.Provider<SSLSocketFactory> sslSocketFactoryProvider) {
    return new NetworkModule_ProvideOkHttpClientFactoryFactory(module, appProvider, eventStreamProvider, authManagerProvider, sslSocketFactoryProvider);
  }

  public static OkHttpClientFactory provideOkHttpClientFactory(NetworkModule instance,
      Pmkino3App app, EventStream eventStream, AuthManager authManager,
      SSLSocketFactory sslSocketFactory) {
    // A null from the module becomes a NullPointerException here rather than later, where the
    // factory is used.
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClientFactory(app, eventStream, authManager, sslSocketFactory));
  }
}
