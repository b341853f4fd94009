/*
 * Supplies CinemaInfoProvider instances for dependency injection. get() takes the app, storage and
 * feature manager from their providers at call time. It wraps the ApiManager provider in a
 * DoubleCheck lazy, so ApiManager is not created until the product first calls Lazy.get. get()
 * then hands everything to CinemaModule.provideCinemaInfoProvider. A null result from the module
 * is rejected instead of being returned.
 */
package com.bravenix.pmkino3.controllers.cinema;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.feature.FeatureManager;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.storage.Storage;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class CinemaModule_ProvideCinemaInfoProviderFactory implements Provider<CinemaInfoProvider> {
  /**
   * Module instance whose provideCinemaInfoProvider method builds the actual object.
   */
  private final CinemaModule module;

  private final javax.inject.Provider<Pmkino3App> appProvider;

  private final javax.inject.Provider<Storage> storageProvider;

  private final javax.inject.Provider<FeatureManager> featureManagerProvider;

  private final javax.inject.Provider<ApiManager> apiManagerProvider;

  public CinemaModule_ProvideCinemaInfoProviderFactory(CinemaModule module,
      javax.inject.Provider<Pmkino3App> appProvider,
      javax.inject.Provider<Storage> storageProvider,
      javax.inject.Provider<FeatureManager> featureManagerProvider,
      javax.inject.Provider<ApiManager> apiManagerProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.storageProvider = storageProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public CinemaInfoProvider get() {
    // Each get() call builds a new lazy wrapper; the single ApiManager instance is cached per
    // wrapper, not across get() calls.
    return provideCinemaInfoProvider(module, appProvider.get(), storageProvider.get(), featureManagerProvider.get(), DoubleCheck.lazy(apiManagerProvider));
  }

  /**
   * Static entry point used to wire this factory; it only stores the module and providers and
   * resolves nothing yet.
   */
  public static CinemaModule_ProvideCinemaInfoProviderFactory create(CinemaModule module,
      javax.inject.Provider<Pmkino3App> appProvider,
      javax.inject.Provider<Storage> storageProvider, javax.inject.Provider<FeatureManager> featureManagerProvider,
      javax.inject.Provider<ApiManager> apiManagerProvider) {
    return new CinemaModule_ProvideCinemaInfoProviderFactory(module, appProvider, storageProvider, featureManagerProvider, apiManagerProvider);
  }

  public static CinemaInfoProvider provideCinemaInfoProvider(CinemaModule module, Pmkino3App app,
      Storage storage, FeatureManager featureManager,
      Lazy<ApiManager> apiManager) {
    // checkNotNullFromProvides throws if the module method returns null, so callers never receive
    // a null provider.
    return Preconditions.checkNotNullFromProvides(module.provideCinemaInfoProvider(app, storage, featureManager, apiManager));
  }
}
