/*
 * Dagger provider that makes an ImageLoader by passing the application and an OkHttpClient to
 * ImageModule.provideImageLoader. Both dependencies come from injected providers and are fetched
 * fresh on each get, and a null from the module throws rather than reaching callers.
 */
package com.bravenix.pmkino3.controllers.image;

import com.bravenix.pmkino3.Pmkino3App;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class ImageModule_ProvideImageLoaderFactory implements Provider<ImageLoader> {
  private final ImageModule module;

  private final javax.inject.Provider<Pmkino3App> appProvider;

  private final javax.inject.Provider<OkHttpClient> httpClientProvider;

  public ImageModule_ProvideImageLoaderFactory(
      ImageModule module, javax.inject.Provider<Pmkino3App> appProvider,
      javax.inject.Provider<OkHttpClient> httpClientProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public ImageLoader get() {
    // The app provider is read before the client provider, as Java evaluates arguments left to
    // right.
    return provideImageLoader(module, appProvider.get(), httpClientProvider.get());
  }

  public static ImageModule_ProvideImageLoaderFactory create(
      ImageModule module, javax.inject.Provider<Pmkino3App> appProvider,
      javax.inject.Provider<OkHttpClient> httpClientProvider) {
    return new ImageModule_ProvideImageLoaderFactory(module, appProvider, httpClientProvider);
  }

  /**
   * Any caching of the returned loader belongs to the component wiring this factory in, since this
   * method itself calls the module every time.
   */
  public static ImageLoader provideImageLoader(ImageModule instance, Pmkino3App application, OkHttpClient client) {
    return Preconditions.checkNotNullFromProvides(instance.provideImageLoader(application, client));
  }
}
