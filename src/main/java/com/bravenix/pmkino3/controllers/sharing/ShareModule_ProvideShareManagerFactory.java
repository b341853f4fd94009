/*
 * Produces the ShareManager binding from the application object and the CinemaInfoProvider: get()
 * resolves both providers and forwards them to ShareModule.provideShareManager, rejecting a null
 * result.
 */
package com.bravenix.pmkino3.controllers.sharing;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ShareModule_ProvideShareManagerFactory implements Provider<ShareManager> {
  private final ShareModule module;

  private final javax.inject.Provider<Pmkino3App> appProvider;

  private final javax.inject.Provider<CinemaInfoProvider> cipProvider;

  public ShareModule_ProvideShareManagerFactory(ShareModule module,
      javax.inject.Provider<Pmkino3App> appProvider,
      javax.inject.Provider<CinemaInfoProvider> cipProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.cipProvider = cipProvider;
  }

  @Override
  public ShareManager get() {
    // Arguments are resolved app first, then cinema info provider, matching the module method's
    // parameter order; both are fetched anew on each call.
    return provideShareManager(module, appProvider.get(), cipProvider.get());
  }

  public static ShareModule_ProvideShareManagerFactory create(ShareModule module,
      javax.inject.Provider<Pmkino3App> appProvider,
      javax.inject.Provider<CinemaInfoProvider> cipProvider) {
    return new ShareModule_ProvideShareManagerFactory(module, appProvider, cipProvider);
  }

  public static ShareManager provideShareManager(ShareModule instance, Pmkino3App app,
      CinemaInfoProvider cipProvider) {
    // The parameter is named cipProvider but receives the resolved CinemaInfoProvider, not a
    // provider.
    return Preconditions.checkNotNullFromProvides(instance.provideShareManager(app, cipProvider));
  }
}
