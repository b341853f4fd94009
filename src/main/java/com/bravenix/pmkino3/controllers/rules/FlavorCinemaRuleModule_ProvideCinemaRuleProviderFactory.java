/*
 * Provides the CinemaRuleProvider binding: get() resolves a CinemaInfoProvider and passes it to
 * FlavorCinemaRuleModule.provideCinemaRuleProvider, whose result must be non-null.
 */
package com.bravenix.pmkino3.controllers.rules;

import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class FlavorCinemaRuleModule_ProvideCinemaRuleProviderFactory implements Provider<CinemaRuleProvider> {
  private final FlavorCinemaRuleModule module;

  private final javax.inject.Provider<CinemaInfoProvider> infoProvider;

  public FlavorCinemaRuleModule_ProvideCinemaRuleProviderFactory(FlavorCinemaRuleModule module,
      javax.inject.Provider<CinemaInfoProvider> infoProvider) {
    this.module = module;
    this.infoProvider = infoProvider;
  }

  @Override
  public CinemaRuleProvider get() {
    // The info provider is resolved on each call, so a new rule provider may be built per get()
    // unless the module or scope reuses one.
    return provideCinemaRuleProvider(module, infoProvider.get());
  }

  public static FlavorCinemaRuleModule_ProvideCinemaRuleProviderFactory create(
      FlavorCinemaRuleModule module, javax.inject.Provider<CinemaInfoProvider> infoProvider) {
    return new FlavorCinemaRuleModule_ProvideCinemaRuleProviderFactory(module, infoProvider);
  }

  public static CinemaRuleProvider provideCinemaRuleProvider(FlavorCinemaRuleModule instance,
      CinemaInfoProvider infoProvider) {
    // A null from the module causes a NullPointerException here instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideCinemaRuleProvider(infoProvider));
  }
}
