/*
 * Builds the StartRedirectRouter for dependency injection by resolving Storage, FeatureManager and
 * CinemaInfoProvider from their providers and passing them to
 * FlavorRouterModule.provideStartRedirectRouter. The concrete router type is chosen inside the
 * module method, not here, so this factory only wires arguments and checks the result.
 */
package com.bravenix.pmkino3.controllers.router;

import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.feature.FeatureManager;
import com.bravenix.pmkino3.controllers.storage.Storage;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class FlavorRouterModule_ProvideStartRedirectRouterFactory implements Provider<StartRedirectRouter> {
  private final FlavorRouterModule module;

  private final javax.inject.Provider<Storage> storageProvider;

  private final javax.inject.Provider<FeatureManager> featureManagerProvider;

  private final javax.inject.Provider<CinemaInfoProvider> cinemaInfoProvider;

  public FlavorRouterModule_ProvideStartRedirectRouterFactory(FlavorRouterModule module,
      javax.inject.Provider<Storage> storageProvider,
      javax.inject.Provider<FeatureManager> featureManagerProvider,
      javax.inject.Provider<CinemaInfoProvider> cinemaInfoProvider) {
    this.module = module;
    this.storageProvider = storageProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.cinemaInfoProvider = cinemaInfoProvider;
  }

  @Override
  public StartRedirectRouter get() {
    // All three dependencies are resolved on every get() call, in the order storage, feature
    // manager, cinema info, before the module method runs.
    return provideStartRedirectRouter(module, storageProvider.get(), featureManagerProvider.get(), cinemaInfoProvider.get());
  }

  public static FlavorRouterModule_ProvideStartRedirectRouterFactory create(
      FlavorRouterModule module, javax.inject.Provider<Storage> storageProvider,
      javax.inject.Provider<FeatureManager> featureManagerProvider,
      javax.inject.Provider<CinemaInfoProvider> cinemaInfoProvider) {
    return new FlavorRouterModule_ProvideStartRedirectRouterFactory(module, storageProvider, featureManagerProvider, cinemaInfoProvider);
  }

  public static StartRedirectRouter provideStartRedirectRouter(FlavorRouterModule instance,
      Storage storage, FeatureManager fm, CinemaInfoProvider cip) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a missing router surfaces at injection time rather than at first use.
    return Preconditions.checkNotNullFromProvides(instance.provideStartRedirectRouter(storage, fm, cip));
  }
}
