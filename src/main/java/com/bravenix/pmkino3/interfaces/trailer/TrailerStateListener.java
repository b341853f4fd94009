package com.bravenix.pmkino3.interfaces.trailer;

/**
 * Receives the loading state and errors of a {@link TrailerPlayer}.
 */
public interface TrailerStateListener {

    void onLoadingStarted();

    void onLoadingFinished();

    void onError(TrailerError error);
}
