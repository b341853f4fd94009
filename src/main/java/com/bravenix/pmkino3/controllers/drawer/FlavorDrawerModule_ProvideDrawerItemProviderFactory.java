/*
 * Supplies DrawerItemProvider instances for dependency injection. Each get() call resolves the
 * app, FeatureManager, AuthManager, ApiManager, PushManager and CinemaInfoProvider from their
 * providers. It passes all six to FlavorDrawerModule.provideDrawerItemProvider, which decides the
 * concrete drawer provider. None of the dependencies is wrapped lazily, so every one is created
 * before the drawer provider exists. A null result from the module is rejected with an exception
 * rather than returned to the injection site.
 */
package com.bravenix.pmkino3.controllers.drawer;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.feature.FeatureManager;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.interfaces.notify.PushManager;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class FlavorDrawerModule_ProvideDrawerItemProviderFactory implements Provider<DrawerItemProvider> {
  private final FlavorDrawerModule module;

  private final javax.inject.Provider<Pmkino3App> appProvider;

  private final javax.inject.Provider<FeatureManager> featureManagerProvider;

  private final javax.inject.Provider<AuthManager> authManagerProvider;

  private final javax.inject.Provider<ApiManager> apiManagerProvider;

  private final javax.inject.Provider<PushManager> pushManagerProvider;

  /**
   * Holds the CinemaInfoProvider provider; the drawer's service items later read the current
   * cinema through the instance it yields.
   */
  private final javax.inject.Provider<CinemaInfoProvider> cinemaInfoProvider;

  public FlavorDrawerModule_ProvideDrawerItemProviderFactory(FlavorDrawerModule module,
      javax.inject.Provider<Pmkino3App> appProvider,
      javax.inject.Provider<FeatureManager> featureManagerProvider,
      javax.inject.Provider<AuthManager> authManagerProvider,
      javax.inject.Provider<ApiManager> apiManagerProvider,
      javax.inject.Provider<PushManager> pushManagerProvider,
      javax.inject.Provider<CinemaInfoProvider> cinemaInfoProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.featureManagerProvider = featureManagerProvider;
    this.authManagerProvider = authManagerProvider;
    this.apiManagerProvider = apiManagerProvider;
    this.pushManagerProvider = pushManagerProvider;
    this.cinemaInfoProvider = cinemaInfoProvider;
  }

  @Override
  public DrawerItemProvider get() {
    // Dependencies are resolved in parameter order on each call. Whether repeated calls share
    // instances depends on the scoping of those providers, not on this factory.
    return provideDrawerItemProvider(module, appProvider.get(), featureManagerProvider.get(), authManagerProvider.get(), apiManagerProvider.get(), pushManagerProvider.get(), cinemaInfoProvider.get());
  }

  /**
   * Static wiring entry point; it only stores the module and the six providers, and nothing is
   * resolved until get() is called.
   */
  public static FlavorDrawerModule_ProvideDrawerItemProviderFactory create(FlavorDrawerModule module,
      javax.inject.Provider<Pmkino3App> appProvider, javax.inject.Provider<FeatureManager> featureManagerProvider,
      javax.inject.Provider<AuthManager> authManagerProvider, javax.inject.Provider<ApiManager> apiManagerProvider,
      javax.inject.Provider<PushManager> pushManagerProvider,
      javax.inject.Provider<CinemaInfoProvider> cinemaInfoProvider) {
    return new FlavorDrawerModule_ProvideDrawerItemProviderFactory(module, appProvider, featureManagerProvider, authManagerProvider, apiManagerProvider, pushManagerProvider, cinemaInfoProvider);
  }

  public static DrawerItemProvider provideDrawerItemProvider(FlavorDrawerModule module,
      Pmkino3App app, FeatureManager featureManager, AuthManager authManager,
      ApiManager apiManager, PushManager pushManager, CinemaInfoProvider cinemaInfoProvider) {
    // checkNotNullFromProvides throws if the module method returns null, so consumers never
    // receive a null DrawerItemProvider.
    return Preconditions.checkNotNullFromProvides(module.provideDrawerItemProvider(app, featureManager, authManager, apiManager, pushManager, cinemaInfoProvider));
  }
}
