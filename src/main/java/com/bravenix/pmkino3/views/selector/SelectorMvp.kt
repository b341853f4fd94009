/*
 * Contract for picking a cinema: requestSetup leads to the loaded cinemas or to a general or
 * network-required error. Location requests answer with onLocationUpdated, possibly with null, or
 * with onErrorLocation, and select reports the choice through onCinemaSelected.
 */
package com.bravenix.pmkino3.views.selector

import android.location.Location

import com.bravenix.pmkino3.models.Cinema
import com.bravenix.pmkino3.models.mvp.MvpView

interface SelectorMvp {

    interface View : MvpView {
        fun onCinemasLoaded(cinemas: List<Cinema>)
        fun onErrorCinemas(error: Throwable)
        fun onErrorNetworkRequired(error: Throwable)
        fun onCinemaSelected(cinema: Cinema, forceChoice: Boolean)
        fun onLocationUpdated(currentLocation: Location?)
        fun onErrorLocation()
    }

    interface Presenter : com.bravenix.pmkino3.models.mvp.Presenter<View> {
        fun requestSetup(forceReload: Boolean)
        fun requestLastLocation()
        fun requestLocationUpdate()
        fun select(cinema: Cinema)
    }
}
