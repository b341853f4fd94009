package com.bravenix.pmkino3.models.mvp;

/**
 * The view side of a presenter. Every MVP view can show loading.
 */
public interface MvpView extends LoadingView {

    @Override
    void showLoading();

    @Override
    void hideLoading();
}
