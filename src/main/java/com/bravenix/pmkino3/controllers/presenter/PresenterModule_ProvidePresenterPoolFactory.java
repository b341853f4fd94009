/*
 * Supplies PresenterPool instances for dependency injection: get() pulls the current Pmkino3App
 * from its provider and hands it to PresenterModule.providePresenterPool, and the static helper
 * rejects a null result.
 */
package com.bravenix.pmkino3.controllers.presenter;

import com.bravenix.pmkino3.Pmkino3App;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class PresenterModule_ProvidePresenterPoolFactory implements Provider<PresenterPool> {
  private final PresenterModule module;

  private final javax.inject.Provider<Pmkino3App> appProvider;

  public PresenterModule_ProvidePresenterPoolFactory(PresenterModule module,
      javax.inject.Provider<Pmkino3App> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public PresenterPool get() {
    // The app is fetched again on each call and nothing is cached here, so whether one pool is
    // shared depends on the module and the binding's scope.
    return providePresenterPool(module, appProvider.get());
  }

  public static PresenterModule_ProvidePresenterPoolFactory create(PresenterModule module,
      javax.inject.Provider<Pmkino3App> appProvider) {
    return new PresenterModule_ProvidePresenterPoolFactory(module, appProvider);
  }

  public static PresenterPool providePresenterPool(PresenterModule instance, Pmkino3App app) {
    return Preconditions.checkNotNullFromProvides(instance.providePresenterPool(app));
  }
}
