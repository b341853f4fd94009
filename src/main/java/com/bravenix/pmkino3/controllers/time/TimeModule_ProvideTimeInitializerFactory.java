/*
 * Supplies a TimeInitializer for dependency injection by calling TimeModule.provideTimeInitializer
 * on every get(). A null result from the module fails with an exception instead of being handed to
 * the caller.
 */
package com.bravenix.pmkino3.controllers.time;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TimeModule_ProvideTimeInitializerFactory implements Provider<TimeInitializer> {
  private final TimeModule module;

  public TimeModule_ProvideTimeInitializerFactory(TimeModule module) {
    this.module = module;
  }

  @Override
  public TimeInitializer get() {
    return provideTimeInitializer(module);
  }

  public static TimeModule_ProvideTimeInitializerFactory create(TimeModule module) {
    return new TimeModule_ProvideTimeInitializerFactory(module);
  }

  public static TimeInitializer provideTimeInitializer(TimeModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideTimeInitializer());
  }
}
