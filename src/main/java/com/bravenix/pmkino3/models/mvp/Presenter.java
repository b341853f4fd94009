package com.bravenix.pmkino3.models.mvp;

import com.bravenix.pmkino3.MvpGraph;

/**
 * Lifecycle of a presenter as MvpDelegate drives it: onCreateComponent and onCreate once, then
 * views attach and detach, and onDestroy once the presenter is no longer needed.
 */
public interface Presenter<V extends MvpView> {

    /**
     * savedState is null on a fresh start.
     */
    void onCreate(SavedState savedState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onSave(SavedState savedState);

    void onDestroy();

    <T extends MvpGraph> void onCreateComponent(T mvpGraph);

    void attachView(V view);

    void detachView();
}
