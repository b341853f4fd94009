/*
 * Dagger provider for the release-build Logger, which it gets by passing the Storage from an
 * injected provider to ReleaseLogModule.provideLogInitializer. A null result from the module
 * raises an exception.
 */
package com.bravenix.pmkino3.controllers.log;

import com.bravenix.pmkino3.controllers.storage.Storage;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ReleaseLogModule_ProvideLogInitializerFactory implements Provider<Logger> {
  private final ReleaseLogModule module;

  private final javax.inject.Provider<Storage> storageProvider;

  public ReleaseLogModule_ProvideLogInitializerFactory(
      ReleaseLogModule module, javax.inject.Provider<Storage> storageProvider) {
    this.module = module;
    this.storageProvider = storageProvider;
  }

  @Override
  public Logger get() {
    // Storage is fetched on every get, so calling get repeatedly may call the module again each
    // time unless scoping is added around this factory.
    return provideLogInitializer(module, storageProvider.get());
  }

  public static ReleaseLogModule_ProvideLogInitializerFactory create(
      ReleaseLogModule module, javax.inject.Provider<Storage> storageProvider) {
    return new ReleaseLogModule_ProvideLogInitializerFactory(module, storageProvider);
  }

  public static Logger provideLogInitializer(ReleaseLogModule instance, Storage storage) {
    return Preconditions.checkNotNullFromProvides(instance.provideLogInitializer(storage));
  }
}
