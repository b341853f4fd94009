/*
 * Supplies DeepLinkHandler instances for dependency injection. Each get() call pulls the app and
 * ApiManager from their providers right away, with no lazy wrapper. It passes them to
 * FlavorDeepLinkModule.provideDeepLinkHandler and rejects a null result.
 */
package com.bravenix.pmkino3.controllers.deeplinks;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class FlavorDeepLinkModule_ProvideDeepLinkHandlerFactory implements Provider<DeepLinkHandler> {
  private final FlavorDeepLinkModule module;

  private final javax.inject.Provider<Pmkino3App> appProvider;

  private final javax.inject.Provider<ApiManager> apiManagerProvider;

  public FlavorDeepLinkModule_ProvideDeepLinkHandlerFactory(FlavorDeepLinkModule module,
      javax.inject.Provider<Pmkino3App> appProvider, javax.inject.Provider<ApiManager> apiManagerProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.apiManagerProvider = apiManagerProvider;
  }

  @Override
  public DeepLinkHandler get() {
    // Both dependencies are resolved on every get() call, so ApiManager is created before the
    // handler is built.
    return provideDeepLinkHandler(module, appProvider.get(), apiManagerProvider.get());
  }

  public static FlavorDeepLinkModule_ProvideDeepLinkHandlerFactory create(
      FlavorDeepLinkModule module, javax.inject.Provider<Pmkino3App> appProvider,
      javax.inject.Provider<ApiManager> apiManagerProvider) {
    // Only stores the module and providers; nothing is resolved until get().
    return new FlavorDeepLinkModule_ProvideDeepLinkHandlerFactory(module, appProvider, apiManagerProvider);
  }

  public static DeepLinkHandler provideDeepLinkHandler(FlavorDeepLinkModule module, Pmkino3App app,
      ApiManager apiManager) {
    // Throws if the module returns null rather than passing null to the injection site.
    return Preconditions.checkNotNullFromProvides(module.provideDeepLinkHandler(app, apiManager));
  }
}
