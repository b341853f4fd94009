/*
 * Provides ShortcutsManager for injection: get() resolves the Pmkino3App and passes it to
 * ShortcutsModule.provideShortcutManager, the only dependency this factory needs.
 */
package com.bravenix.pmkino3.controllers.shortcuts;

import com.bravenix.pmkino3.Pmkino3App;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ShortcutsModule_ProvideShortcutManagerFactory implements Provider<ShortcutsManager> {
  private final ShortcutsModule module;

  private final javax.inject.Provider<Pmkino3App> appProvider;

  public ShortcutsModule_ProvideShortcutManagerFactory(ShortcutsModule module,
      javax.inject.Provider<Pmkino3App> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public ShortcutsManager get() {
    return provideShortcutManager(module, appProvider.get());
  }

  public static ShortcutsModule_ProvideShortcutManagerFactory create(ShortcutsModule module,
      javax.inject.Provider<Pmkino3App> appProvider) {
    return new ShortcutsModule_ProvideShortcutManagerFactory(module, appProvider);
  }

  public static ShortcutsManager provideShortcutManager(ShortcutsModule instance, Pmkino3App app) {
    // The module's result is checked for null and a NullPointerException is thrown if it is
    // missing; since the app is resolved per call, reuse of one manager depends on the module or
    // scope.
    return Preconditions.checkNotNullFromProvides(instance.provideShortcutManager(app));
  }
}
