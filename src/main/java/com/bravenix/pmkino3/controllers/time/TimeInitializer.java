package com.bravenix.pmkino3.controllers.time;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import org.threeten.bp.ZoneId;

import timber.log.Timber;

/**
 * Prepares threetenbp at app start.
 */
public class TimeInitializer {

    /**
     * Loads the time-zone rules (the TZDB bundled with threetenbp) on a background thread, so the
     * first date operation on the main thread does not pay for reading them.
     */
    public void init() {
        Completable.fromAction(() -> ZoneId.systemDefault().getRules())
                .subscribeOn(Schedulers.io())
                .subscribe(() -> Timber.d("time zone rules loaded"),
                        e -> Timber.e(e, "loading time zone rules failed"));
    }
}
