package com.bravenix.pmkino3.models.mvp;

/**
 * A view that can show that work is in progress; BasePresenter's handleLoading* helpers drive it.
 */
public interface LoadingView {

    void showLoading();

    void hideLoading();
}
