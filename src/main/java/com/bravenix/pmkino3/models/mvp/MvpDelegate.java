package com.bravenix.pmkino3.models.mvp;

import android.os.Bundle;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.controllers.presenter.PresenterFactory;
import com.bravenix.pmkino3.controllers.presenter.PresenterPool;

/**
 * Ties a presenter to the lifecycle of an MVP activity or fragment. The presenter is kept in the
 * PresenterPool under an id stored in the instance state, so a view recreated after a
 * configuration change gets the same presenter back. When the pool no longer has it (the process
 * was restarted, or the old view was finished), a new presenter is created with the saved state.
 */
public final class MvpDelegate<V extends MvpView, P extends Presenter<V>> {

    private static final String KEY_PRESENTER_ID = "mvp_presenter_id";
    private static final String KEY_PRESENTER_STATE = "mvp_presenter_state";

    private final PresenterPool presenterPool;
    private P presenter;
    private String presenterId;
    private boolean attached;

    public MvpDelegate(PresenterPool presenterPool) {
        this.presenterPool = presenterPool;
    }

    public void onCreate(PresenterFactory<P> factory, Optional<Bundle> savedState) {
        Bundle bundle = savedState.orElse(null);
        String id = bundle != null ? bundle.getString(KEY_PRESENTER_ID) : null;
        P pooled = id != null ? presenterPool.<P>get(id) : null;
        if (pooled != null) {
            presenter = pooled;
            presenterId = id;
            return;
        }

        presenter = factory.createPresenter();
        presenterId = presenterPool.add(presenter);
        presenter.onCreateComponent(presenterPool.graph());
        Bundle state = bundle != null ? bundle.getBundle(KEY_PRESENTER_STATE) : null;
        presenter.onCreate(state != null ? new SavedState(state) : null);
    }

    public void onAttach(V view) {
        presenter.attachView(view);
        attached = true;
    }

    /**
     * Does nothing when no view is attached.
     */
    public void onDetach() {
        if (attached) {
            attached = false;
            presenter.detachView();
        }
    }

    /**
     * With isFinishing false the presenter stays in the pool for the recreated view.
     */
    public void onDestroy(boolean isFinishing) {
        if (isFinishing) {
            presenterPool.remove(presenterId);
            presenter.onDestroy();
        }
    }

    public void onSave(Bundle outState) {
        SavedState state = new SavedState();
        presenter.onSave(state);
        outState.putString(KEY_PRESENTER_ID, presenterId);
        outState.putBundle(KEY_PRESENTER_STATE, state.toBundle());
    }

    public void onStart() {
        presenter.onStart();
    }

    public void onStop() {
        presenter.onStop();
    }

    public void onResume() {
        presenter.onResume();
    }

    public void onPause() {
        presenter.onPause();
    }

    public P getPresenter() {
        return presenter;
    }
}
