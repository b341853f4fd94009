/*
 * Supplies the WearableConnection for injection. On each get() it takes the app from its provider
 * and passes it to WearableModule.provideWearableConnection. The module decides which connection
 * implementation comes back.
 */
package com.bravenix.pmkino3.controllers.wearable;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.interfaces.wearable.WearableConnection;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class WearableModule_ProvideWearableConnectionFactory implements Provider<WearableConnection> {
  private final WearableModule module;

  private final javax.inject.Provider<Pmkino3App> appProvider;

  public WearableModule_ProvideWearableConnectionFactory(WearableModule module,
      javax.inject.Provider<Pmkino3App> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public WearableConnection get() {
    return provideWearableConnection(module, appProvider.get());
  }

  public static WearableModule_ProvideWearableConnectionFactory create(WearableModule module,
      javax.inject.Provider<Pmkino3App> appProvider) {
    return new WearableModule_ProvideWearableConnectionFactory(module, appProvider);
  }

  public static WearableConnection provideWearableConnection(WearableModule instance,
      Pmkino3App app) {
    // A null result from the module throws a NullPointerException rather than being returned.
    return Preconditions.checkNotNullFromProvides(instance.provideWearableConnection(app));
  }
}
