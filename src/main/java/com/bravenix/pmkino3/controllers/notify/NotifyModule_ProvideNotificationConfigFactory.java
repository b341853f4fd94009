/*
 * Dagger provider that asks NotifyModule for the NotificationConfig, giving it the current app
 * instance.
 */
package com.bravenix.pmkino3.controllers.notify;

import com.bravenix.pmkino3.Pmkino3App;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NotifyModule_ProvideNotificationConfigFactory implements Provider<NotificationConfig> {
  private final NotifyModule module;

  private final javax.inject.Provider<Pmkino3App> appProvider;

  public NotifyModule_ProvideNotificationConfigFactory(NotifyModule module,
      javax.inject.Provider<Pmkino3App> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public NotificationConfig get() {
    // Each get() resolves the app and calls the module again, because no result is kept here.
    return provideNotificationConfig(module, appProvider.get());
  }

  public static NotifyModule_ProvideNotificationConfigFactory create(NotifyModule module,
      javax.inject.Provider<Pmkino3App> appProvider) {
    return new NotifyModule_ProvideNotificationConfigFactory(module, appProvider);
  }

  public static NotificationConfig provideNotificationConfig(NotifyModule instance,
      Pmkino3App app) {
    // A null config from the module raises a NullPointerException instead of being returned.
    return Preconditions.checkNotNullFromProvides(instance.provideNotificationConfig(app));
  }
}
