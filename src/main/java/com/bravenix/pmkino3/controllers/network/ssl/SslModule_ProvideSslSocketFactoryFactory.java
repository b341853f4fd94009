/*
 * Dagger provider for the SSL socket factory. It takes no dependencies and asks SslModule for the
 * factory on every get(), failing with a NullPointerException if the module returns null.
 */
package com.bravenix.pmkino3.controllers.network.ssl;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import javax.net.ssl.SSLSocketFactory;

public final class SslModule_ProvideSslSocketFactoryFactory implements Provider<SSLSocketFactory> {
  private final SslModule module;

  public SslModule_ProvideSslSocketFactoryFactory(SslModule module) {
    this.module = module;
  }

  @Override
  public SSLSocketFactory get() {
    return provideSslSocketFactory(module);
  }

  public static SslModule_ProvideSslSocketFactoryFactory create(SslModule module) {
    return new SslModule_ProvideSslSocketFactoryFactory(module);
  }

  public static SSLSocketFactory provideSslSocketFactory(SslModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideSslSocketFactory());
  }
}
