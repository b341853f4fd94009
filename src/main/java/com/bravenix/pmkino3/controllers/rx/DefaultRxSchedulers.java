package com.bravenix.pmkino3.controllers.rx;

import io.reactivex.CompletableTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

final class DefaultRxSchedulers implements RxSchedulers {

    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public Scheduler computation() {
        return Schedulers.computation();
    }

    @Override
    public Scheduler delayScheduler() {
        return Schedulers.computation();
    }

    @Override
    public <T> ObservableTransformer<T, T> applyObservable() {
        return upstream -> upstream.subscribeOn(io()).observeOn(ui());
    }

    @Override
    public <T> SingleTransformer<T, T> applySingle() {
        return upstream -> upstream.subscribeOn(io()).observeOn(ui());
    }

    @Override
    public CompletableTransformer applyCompletable() {
        return upstream -> upstream.subscribeOn(io()).observeOn(ui());
    }
}
