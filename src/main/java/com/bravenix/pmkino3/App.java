package com.bravenix.pmkino3;

import android.content.Context;

/**
 * Access to the app's Dagger component from any context.
 */
public final class App {

    private App() {
    }

    public static AppComponent daggerComponent(Context context) {
        return Pmkino3App.from(context).component();
    }
}
