package com.bravenix.pmkino3.controllers.presenter;

import androidx.annotation.Nullable;

import com.bravenix.pmkino3.MvpGraph;
import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.models.mvp.Presenter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps presenters alive across configuration changes, each under its own id, which its view
 * stores in the instance state. One app-wide instance; used on the main thread only.
 */
public final class PresenterPool {

    private final Pmkino3App app;
    private final Map<String, Presenter<?>> presenters = new HashMap<>();

    public PresenterPool(Pmkino3App app) {
        this.app = app;
    }

    /**
     * Returns the new id of the presenter.
     */
    public String add(Presenter<?> presenter) {
        String id = UUID.randomUUID().toString();
        presenters.put(id, presenter);
        return id;
    }

    /**
     * Null when no presenter is kept under the id.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <P extends Presenter<?>> P get(String id) {
        return (P) presenters.get(id);
    }

    public void remove(String id) {
        presenters.remove(id);
    }

    /**
     * The object graph given to new presenters.
     */
    public MvpGraph graph() {
        return Pmkino3App.pmkino3DaggerComponent(app);
    }
}
