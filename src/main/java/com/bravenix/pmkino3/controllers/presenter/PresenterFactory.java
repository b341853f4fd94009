package com.bravenix.pmkino3.controllers.presenter;

/**
 * Creates the presenter for an MVP view when there is none to reuse.
 */
public interface PresenterFactory<P> {

    P createPresenter();
}
