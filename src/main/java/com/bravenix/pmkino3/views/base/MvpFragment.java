package com.bravenix.pmkino3.views.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.presenter.PresenterFactory;
import com.bravenix.pmkino3.controllers.presenter.PresenterPool;
import com.bravenix.pmkino3.models.mvp.MvpDelegate;
import com.bravenix.pmkino3.models.mvp.MvpView;
import com.bravenix.pmkino3.models.mvp.Presenter;
import com.bravenix.pmkino3.utils.ErrorMessages;

import timber.log.Timber;

/**
 * Fragment counterpart of MvpActivity. The presenter is created (or taken back from the pool) in
 * onCreate and sees this fragment as its view from the restored view state until onDestroyView,
 * so presenter callbacks only reach a fragment whose views exist.
 */
public abstract class MvpFragment<V extends MvpView, P extends Presenter<V>> extends BaseFragment
        implements PresenterFactory<P>, MvpView {

    private MvpDelegate<V, P> delegate;
    private PresenterPool presenterPool;

    @Override
    public abstract P createPresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // presenterPool is set in onCreateComponent, which BaseFragment calls inside
        // super.onCreate, after the extras are injected that createPresenter may read.
        super.onCreate(savedInstanceState);
        delegate = new MvpDelegate<>(presenterPool);
        delegate.onCreate(this, Optional.ofNullable(savedInstanceState));
    }

    @Override
    protected void onCreateComponent(@NonNull AppComponent appComponent) {
        super.onCreateComponent(appComponent);
        presenterPool = appComponent.presenterPool();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        delegate.onAttach((V) this);
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSave(outState);
    }

    @Override
    public void onDestroyView() {
        delegate.onDetach();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a configuration change keeps the presenter for the recreated fragment.
        Activity activity = getActivity();
        delegate.onDestroy(activity == null || !activity.isChangingConfigurations());
    }

    /**
     * Replaces the presenter with a new one from createPresenter, e.g. after a state change that
     * selects a different presenter, and brings it to this fragment's lifecycle state.
     */
    @SuppressWarnings("unchecked")
    public void refreshPresenter() {
        delegate.onDetach();
        delegate.onDestroy(true);
        delegate = new MvpDelegate<>(presenterPool);
        delegate.onCreate(this, Optional.empty());
        if (getView() != null) {
            delegate.onAttach((V) this);
        }
        Lifecycle.State state = getLifecycle().getCurrentState();
        if (state.isAtLeast(Lifecycle.State.STARTED)) {
            delegate.onStart();
        }
        if (state.isAtLeast(Lifecycle.State.RESUMED)) {
            delegate.onResume();
        }
    }

    public final P getPresenter() {
        return delegate.getPresenter();
    }

    @Override
    public void showLoading() { }

    @Override
    public void hideLoading() { }

    /**
     * Default for views whose contract reports plain errors: logged, and a toast for known ones.
     */
    public void onError(Throwable error) {
        Timber.e(error, "%s error", getClass().getSimpleName());
        Context context = getContext();
        if (context != null && error != null) {
            ErrorMessages.showToastIfFound(context, error);
        }
    }
}
