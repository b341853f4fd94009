/*
 * Dagger module that binds ShortcutsManager to one AndroidShortcutsManager per component, built on
 * the app.
 */
package com.bravenix.pmkino3.controllers.shortcuts;

import com.bravenix.pmkino3.Pmkino3App;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ShortcutsModule {

    @Provides
    @Singleton
    ShortcutsManager provideShortcutManager(Pmkino3App app) {
        return new AndroidShortcutsManager(app);
    }
}
