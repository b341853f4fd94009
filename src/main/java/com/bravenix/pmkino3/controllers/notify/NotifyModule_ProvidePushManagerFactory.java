/*
 * Dagger provider for PushManager: it resolves the app, the notification config and the cinema
 * info provider, in that order, and passes them to NotifyModule.providePushManager. The config
 * comes from its own provider, so whatever NotificationConfig binding is in place is the one
 * handed to the module.
 */
package com.bravenix.pmkino3.controllers.notify;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.interfaces.notify.PushManager;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NotifyModule_ProvidePushManagerFactory implements Provider<PushManager> {
  private final NotifyModule module;

  private final javax.inject.Provider<Pmkino3App> appProvider;

  private final javax.inject.Provider<NotificationConfig> configProvider;

  private final javax.inject.Provider<CinemaInfoProvider> cinemaInfoProvider;

  public NotifyModule_ProvidePushManagerFactory(NotifyModule module,
      javax.inject.Provider<Pmkino3App> appProvider, javax.inject.Provider<NotificationConfig> configProvider,
      javax.inject.Provider<CinemaInfoProvider> cinemaInfoProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.configProvider = configProvider;
    this.cinemaInfoProvider = cinemaInfoProvider;
  }

  @Override
  public PushManager get() {
    // No instance is kept; every get() re-resolves all three dependencies and calls the module
    // again.
    return providePushManager(module, appProvider.get(), configProvider.get(), cinemaInfoProvider.get());
  }

  public static NotifyModule_ProvidePushManagerFactory create(NotifyModule module,
      javax.inject.Provider<Pmkino3App> appProvider, javax.inject.Provider<NotificationConfig> configProvider,
      javax.inject.Provider<CinemaInfoProvider> cinemaInfoProvider) {
    return new NotifyModule_ProvidePushManagerFactory(module, appProvider, configProvider, cinemaInfoProvider);
  }

  public static PushManager providePushManager(NotifyModule instance, Pmkino3App app,
      NotificationConfig config, CinemaInfoProvider cinemaInfo) {
    // checkNotNullFromProvides turns a null from the module into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providePushManager(app, config, cinemaInfo));
  }
}
