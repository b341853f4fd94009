/*
 * Dagger provider that hands out the EventStream made by EventModule.provideEventStream, rejecting
 * a null result with a NullPointerException.
 */
package com.bravenix.pmkino3.controllers.event;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class EventModule_ProvideEventStreamFactory implements Provider<EventStream> {
  private final EventModule module;

  public EventModule_ProvideEventStreamFactory(EventModule module) {
    this.module = module;
  }

  @Override
  public EventStream get() {
    return provideEventStream(module);
  }

  public static EventModule_ProvideEventStreamFactory create(EventModule module) {
    return new EventModule_ProvideEventStreamFactory(module);
  }

  /**
   * Static so generated components can call the module method directly; each call asks the module
   * again, and this class caches nothing.
   */
  public static EventStream provideEventStream(EventModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideEventStream());
  }
}
