/*
 * Dagger provider for the PmkinoExceptionHandler made by
 * ReleaseLogModule.provideUncaughtExceptionHandler from the application and a Logger. Both come
 * from injected providers. The Logger provider can be the log initializer factory, so the Logger
 * gets built before the handler that uses it.
 */
package com.bravenix.pmkino3.controllers.log;

import com.bravenix.pmkino3.Pmkino3App;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ReleaseLogModule_ProvideUncaughtExceptionHandlerFactory implements Provider<PmkinoExceptionHandler> {
  private final ReleaseLogModule module;

  private final javax.inject.Provider<Pmkino3App> appProvider;

  private final javax.inject.Provider<Logger> loggerProvider;

  public ReleaseLogModule_ProvideUncaughtExceptionHandlerFactory(
      ReleaseLogModule module, javax.inject.Provider<Pmkino3App> appProvider,
      javax.inject.Provider<Logger> loggerProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public PmkinoExceptionHandler get() {
    // The application is read first and the Logger second, so any setup work in the logger
    // provider runs after the application is obtained.
    return provideUncaughtExceptionHandler(module, appProvider.get(), loggerProvider.get());
  }

  public static ReleaseLogModule_ProvideUncaughtExceptionHandlerFactory create(
      ReleaseLogModule module,
      javax.inject.Provider<Pmkino3App> appProvider,
      javax.inject.Provider<Logger> loggerProvider) {
    return new ReleaseLogModule_ProvideUncaughtExceptionHandlerFactory(module, appProvider, loggerProvider);
  }

  /**
   * The parameter named logInitializer is the Logger itself, which is handed unchanged to the
   * module method along with the application.
   */
  public static PmkinoExceptionHandler provideUncaughtExceptionHandler(ReleaseLogModule instance, Pmkino3App application, Logger logInitializer) {
    return Preconditions.checkNotNullFromProvides(instance.provideUncaughtExceptionHandler(application, logInitializer));
  }
}
