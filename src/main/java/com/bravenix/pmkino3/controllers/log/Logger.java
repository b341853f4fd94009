package com.bravenix.pmkino3.controllers.log;

import android.app.Activity;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.functions.Func0;

/**
 * Crash and breadcrumb logging.
 */
public interface Logger {

    void init(Pmkino3App app);

    /** The message is built only if the logger records it. */
    void breadcrumb(Func0<String> message);

    void uncaughtException(Throwable t);

    /** Called when an activity starts after the app crashed. */
    void handleActivityAfterCrash(Activity activity);
}
