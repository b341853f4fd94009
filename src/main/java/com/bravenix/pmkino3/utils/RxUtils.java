package com.bravenix.pmkino3.utils;

import io.reactivex.functions.Consumer;

public final class RxUtils {

    /**
     * An error consumer that swallows the error, for subscriptions whose failure doesn't matter.
     */
    public static Consumer<Throwable> doNothing() {
        return t -> { };
    }
}
