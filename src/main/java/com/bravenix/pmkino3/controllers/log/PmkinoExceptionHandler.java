package com.bravenix.pmkino3.controllers.log;

import android.content.Context;

import androidx.annotation.Nullable;

import com.bravenix.pmkino3.Pmkino3App;

/**
 * Lets the {@link Logger} record an uncaught exception and marks the crash for the next start,
 * then hands the exception on to the handler installed before (on Android the one that ends the
 * process).
 */
public final class PmkinoExceptionHandler implements Thread.UncaughtExceptionHandler {

    /** Read (and cleared) by KinoUtil.checkActivityAfterCrash in the package-named preferences. */
    private static final String PREF_CRASH_PENDING = "crash-pending";

    private final Pmkino3App app;
    private final Logger logger;
    @Nullable private final Thread.UncaughtExceptionHandler previous;

    PmkinoExceptionHandler(Pmkino3App app, Logger logger, @Nullable Thread.UncaughtExceptionHandler previous) {
        this.app = app;
        this.logger = logger;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            logger.uncaughtException(throwable);
            // commit, not apply: the process is about to die.
            app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putBoolean(PREF_CRASH_PENDING, true)
                    .commit();
        } finally {
            if (previous != null) previous.uncaughtException(thread, throwable);
        }
    }
}
