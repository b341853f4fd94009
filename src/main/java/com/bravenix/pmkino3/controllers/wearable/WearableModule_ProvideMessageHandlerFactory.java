/*
 * Builds the DeviceMessageHandler for injection. It keeps one provider for each dependency of
 * WearableModule.provideMessageHandler. On every get() it pulls a value from each of them and
 * hands all five, with the module, to that method. The static create method matches the
 * constructor, and the static provide method lets a caller pass dependencies it already holds.
 */
package com.bravenix.pmkino3.controllers.wearable;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.controllers.storage.Storage;
import com.bravenix.pmkino3.interfaces.wearable.DeviceMessageHandler;
import com.bravenix.pmkino3.interfaces.wearable.WearableConnection;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class WearableModule_ProvideMessageHandlerFactory implements Provider<DeviceMessageHandler> {
  /**
   * Module whose provideMessageHandler decides which handler is built.
   */
  private final WearableModule module;

  private final javax.inject.Provider<Pmkino3App> appProvider;

  private final javax.inject.Provider<Storage> storageProvider;

  private final javax.inject.Provider<WearableConnection> connectionProvider;

  private final javax.inject.Provider<AuthManager> authManagerProvider;

  private final javax.inject.Provider<RxSchedulers> schedulersProvider;

  public WearableModule_ProvideMessageHandlerFactory(WearableModule module,
      javax.inject.Provider<Pmkino3App> appProvider, javax.inject.Provider<Storage> storageProvider,
      javax.inject.Provider<WearableConnection> connectionProvider,
      javax.inject.Provider<AuthManager> authManagerProvider,
      javax.inject.Provider<RxSchedulers> schedulersProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.storageProvider = storageProvider;
    this.connectionProvider = connectionProvider;
    this.authManagerProvider = authManagerProvider;
    this.schedulersProvider = schedulersProvider;
  }

  @Override
  public DeviceMessageHandler get() {
    // All five providers are resolved, in parameter order, before the module method runs, so a
    // failure in any of them stops the handler from being built.
    return provideMessageHandler(module, appProvider.get(), storageProvider.get(), connectionProvider.get(), authManagerProvider.get(), schedulersProvider.get());
  }

  public static WearableModule_ProvideMessageHandlerFactory create(WearableModule module,
      javax.inject.Provider<Pmkino3App> appProvider, javax.inject.Provider<Storage> storageProvider,
      javax.inject.Provider<WearableConnection> connectionProvider,
      javax.inject.Provider<AuthManager> authManagerProvider,
      javax.inject.Provider<RxSchedulers> schedulersProvider) {
    return new WearableModule_ProvideMessageHandlerFactory(module, appProvider, storageProvider, connectionProvider, authManagerProvider, schedulersProvider);
  }

  public static DeviceMessageHandler provideMessageHandler(WearableModule instance, Pmkino3App app,
      Storage storage, WearableConnection wearableConnection, AuthManager authManager,
      RxSchedulers schedulers) {
    // A null result from the module throws a NullPointerException here instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideMessageHandler(app, storage, wearableConnection, authManager, schedulers));
  }
}
