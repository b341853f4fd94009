/*
 * Supplies Storage for dependency injection by delegating to StorageModule.provideStorage with the
 * app, the event stream and a lazy ApiManager. get() pulls fresh values from the providers on
 * every call, and each call asks the module for a Storage again.
 */
package com.bravenix.pmkino3.controllers.storage;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.event.EventStream;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class StorageModule_ProvideStorageFactory implements Provider<Storage> {
  private final StorageModule module;

  private final javax.inject.Provider<Pmkino3App> appProvider;

  private final javax.inject.Provider<EventStream> eventStreamProvider;

  private final javax.inject.Provider<ApiManager> apiProvider;

  public StorageModule_ProvideStorageFactory(
      StorageModule module,
      javax.inject.Provider<Pmkino3App> appProvider,
      javax.inject.Provider<EventStream> eventStreamProvider,
      javax.inject.Provider<ApiManager> apiProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.eventStreamProvider = eventStreamProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public Storage get() {
    // DoubleCheck.lazy wraps the ApiManager provider so it is resolved on the first Lazy.get() and
    // the same instance is returned after that, letting Storage be built without creating
    // ApiManager up front.
    return provideStorage(module, appProvider.get(), eventStreamProvider.get(), DoubleCheck.lazy(apiProvider));
  }

  public static StorageModule_ProvideStorageFactory create(
      StorageModule module,
      javax.inject.Provider<Pmkino3App> appProvider,
      javax.inject.Provider<EventStream> eventStreamProvider,
      javax.inject.Provider<ApiManager> apiProvider) {
    return new StorageModule_ProvideStorageFactory(module, appProvider, eventStreamProvider, apiProvider);
  }

  public static Storage provideStorage(StorageModule instance, Pmkino3App app,
      EventStream eventStream,
      Lazy<ApiManager> api) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so callers never receive a null Storage.
    return Preconditions.checkNotNullFromProvides(instance.provideStorage(app, eventStream, api));
  }
}
