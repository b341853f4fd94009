/*
 * Supplies a ClockProvider for dependency injection by calling TimeModule.provideClockProvider on
 * every get(). A null result from the module fails with an exception instead of being returned.
 */
package com.bravenix.pmkino3.controllers.time;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class TimeModule_ProvideClockProviderFactory implements Provider<ClockProvider> {
  private final TimeModule module;

  public TimeModule_ProvideClockProviderFactory(TimeModule module) {
    this.module = module;
  }

  @Override
  public ClockProvider get() {
    return provideClockProvider(module);
  }

  public static TimeModule_ProvideClockProviderFactory create(TimeModule module) {
    return new TimeModule_ProvideClockProviderFactory(module);
  }

  public static ClockProvider provideClockProvider(TimeModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideClockProvider());
  }
}
