package com.bravenix.pmkino3.controllers.rx;

import io.reactivex.CompletableTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.SingleTransformer;

/**
 * The schedulers the app works on. The apply* transformers subscribe on {@link #io()} and deliver
 * on {@link #ui()}.
 */
public interface RxSchedulers {

    Scheduler io();

    /** The Android main thread. */
    Scheduler ui();

    Scheduler computation();

    /** For timers and delays. */
    Scheduler delayScheduler();

    <T> ObservableTransformer<T, T> applyObservable();

    <T> SingleTransformer<T, T> applySingle();

    CompletableTransformer applyCompletable();
}
