package com.bravenix.pmkino3.models.mvp;

import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.MvpGraph;

/**
 * Base of the app's presenters: the graph they receive is the AppComponent, handed to
 * {@link #onCreateComponent(AppComponent)} for injection.
 */
public abstract class AppPresenter<V extends MvpView> extends BasePresenter<V> {

    @Override
    public final <T extends MvpGraph> void onCreateComponent(T mvpGraph) {
        super.onCreateComponent(mvpGraph);
        onCreateComponent((AppComponent) mvpGraph);
    }

    /**
     * Runs once after creation, before onCreate; the async helpers work from here on.
     */
    protected void onCreateComponent(AppComponent component) {
    }
}
