package com.bravenix.pmkino3.views.main.booking;

import com.bravenix.pmkino3.models.mvp.MvpView;
import com.bravenix.pmkino3.models.mvp.Presenter;
import com.bravenix.pmkino3.views.base.MvpFragment;

/**
 * Base of the booking screens hosted by {@link BookingActivity}.
 */
public abstract class BookingFragment<V extends MvpView, P extends Presenter<V>> extends MvpFragment<V, P> {
}
