/*
 * Dagger provider that builds a FeatureManager through FeatureModule.provideFeatureManager,
 * passing in the application object taken from an injected provider. A null result from the module
 * makes the call fail instead of being returned.
 */
package com.bravenix.pmkino3.controllers.feature;

import com.bravenix.pmkino3.Pmkino3App;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class FeatureModule_ProvideFeatureManagerFactory implements Provider<FeatureManager> {
  private final FeatureModule module;

  private final javax.inject.Provider<Pmkino3App> appProvider;

  public FeatureModule_ProvideFeatureManagerFactory(
      FeatureModule module, javax.inject.Provider<Pmkino3App> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public FeatureManager get() {
    // The application is read from appProvider on every get, so this factory holds no state
    // besides the module and that provider.
    return provideFeatureManager(module, appProvider.get());
  }

  public static FeatureModule_ProvideFeatureManagerFactory create(
      FeatureModule module, javax.inject.Provider<Pmkino3App> appProvider) {
    return new FeatureModule_ProvideFeatureManagerFactory(module, appProvider);
  }

  public static FeatureManager provideFeatureManager(FeatureModule instance, Pmkino3App app) {
    return Preconditions.checkNotNullFromProvides(instance.provideFeatureManager(app));
  }
}
