/*
 * Activity that ties a presenter to its lifecycle through MvpDelegate. The presenter comes from a
 * pool taken from the Dagger component and is attached with the activity as its view. Each
 * lifecycle callback shown here is passed on to the delegate.
 */
package com.bravenix.pmkino3.views.base;

import android.os.Bundle;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.presenter.PresenterFactory;
import com.bravenix.pmkino3.controllers.presenter.PresenterPool;
import com.bravenix.pmkino3.models.mvp.MvpDelegate;
import com.bravenix.pmkino3.models.mvp.MvpView;
import com.bravenix.pmkino3.models.mvp.Presenter;

public abstract class MvpActivity<V extends MvpView, P extends Presenter<V>> extends BaseActivity
        implements PresenterFactory<P>, MvpView {

    private MvpDelegate<V, P> delegate;
    private PresenterPool presenterPool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // presenterPool is already set here, because BaseActivity.onCreate calls onCreateComponent
        // before it returns.
        delegate = new MvpDelegate<>(presenterPool);
        delegate.onCreate(this, Optional.ofNullable(savedInstanceState));
        // Unchecked cast: subclasses must implement V themselves.
        delegate.onAttach((V) this);
    }

    @Override
    protected void onCreateComponent(AppComponent appComponent) {
        super.onCreateComponent(appComponent);
        presenterPool = appComponent.presenterPool();
    }

    @Override
    protected void onDestroyed() {
        super.onDestroyed();
        delegate.onDetach();
        // Detach comes before destroy. isFinishing tells the delegate whether the activity is
        // going away for good or being recreated.
        delegate.onDestroy(isFinishing());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSave(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void showLoading() { }

    @Override
    public void hideLoading() { }

    public final P getPresenter() {
        return delegate.getPresenter();
    }


}
