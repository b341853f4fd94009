/*
 * Supplies a TrailerPlayerProvider for injection by taking the app from its provider on each get()
 * call and passing it to TrailerModule.provideTrailerPlayerProvider. The static create method
 * builds the factory, and the static provide method calls the module directly with an app the
 * caller already has.
 */
package com.bravenix.pmkino3.controllers.trailer;

import com.bravenix.pmkino3.Pmkino3App;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TrailerModule_ProvideTrailerPlayerProviderFactory implements Provider<TrailerPlayerProvider> {
  private final TrailerModule module;

  private final javax.inject.Provider<Pmkino3App> appProvider;

  public TrailerModule_ProvideTrailerPlayerProviderFactory(TrailerModule module,
      javax.inject.Provider<Pmkino3App> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public TrailerPlayerProvider get() {
    return provideTrailerPlayerProvider(module, appProvider.get());
  }

  public static TrailerModule_ProvideTrailerPlayerProviderFactory create(TrailerModule module,
      javax.inject.Provider<Pmkino3App> appProvider) {
    return new TrailerModule_ProvideTrailerPlayerProviderFactory(module, appProvider);
  }

  public static TrailerPlayerProvider provideTrailerPlayerProvider(TrailerModule instance,
      Pmkino3App app) {
    // A null result from the module method throws a NullPointerException here, so it never reaches
    // the object graph.
    return Preconditions.checkNotNullFromProvides(instance.provideTrailerPlayerProvider(app));
  }
}
