/*
 * Backs the cinema selection screen: it reuses the cinema already held by CinemaInfoProvider, or
 * loads the cinema list from ApiManager for the view to show. A chosen cinema is saved to Storage
 * before the view is told about it. The presenter also passes the last known location, or a fresh
 * location update, to the view. Network and location subscriptions go into a CompositeDisposable
 * that is created in onResume and disposed in onPause, so requests only run while the screen is
 * resumed.
 */
package com.bravenix.pmkino3.views.selector

import com.bravenix.pmkino3.AppComponent
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider
import com.bravenix.pmkino3.controllers.network.api.ApiManager
import com.bravenix.pmkino3.controllers.storage.Storage
import com.bravenix.pmkino3.interfaces.location.LocationManager
import com.bravenix.pmkino3.models.Cinema
import com.bravenix.pmkino3.models.mvp.AppPresenter
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import java.net.UnknownHostException
import javax.inject.Inject

class SelectorPresenter : AppPresenter<SelectorMvp.View>(), SelectorMvp.Presenter {

    @Inject lateinit var apiManager: ApiManager
    @Inject lateinit var cinemaInfoProvider: CinemaInfoProvider
    @Inject lateinit var locationManager: LocationManager
    @Inject lateinit var storage: Storage

    /**
     * Stays null until the first onResume, so requests made earlier are skipped by the null-safe
     * apply blocks.
     */
    private var subscriptions: CompositeDisposable? = null

    override fun onCreateComponent(component: AppComponent) {
        super.onCreateComponent(component)
        component.inject(this)
    }

    override fun onResume() {
        super.onResume()
        // A new instance is needed on every resume because the one disposed in onPause drops
        // anything added to it.
        subscriptions = CompositeDisposable()
    }

    override fun onPause() {
        super.onPause()
        subscriptions?.dispose()
    }

    /**
     * With forceReload false and a cinema present, the cinema is selected with switching=false;
     * otherwise, such as with forceReload=true, the list is fetched from the API.
     */
    override fun requestSetup(forceReload: Boolean) {
        val cinema = cinemaInfoProvider.cinema
        if (!forceReload && cinema.isPresent) {
            internalSelect(cinema.get(), false)
        } else {
            subscriptions?.apply {
                val singleCinemas = apiManager.getCinemas()
                        .compose(asyncSingle())
                        .compose(handleLoadingSingle())
                add(singleCinemas.subscribe({ cinemas -> view?.onCinemasLoaded(cinemas) },
                                            { error -> onCinemasError(error) }))
            }
        }
    }

    override fun requestLastLocation() {
        view?.onLocationUpdated(locationManager.lastLocation)
    }

    override fun requestLocationUpdate() {
        subscriptions?.apply {
            val singleLocations = locationManager.start(false)
                    .compose(asyncObservable())
            add(singleLocations.subscribe(
                    { location -> view?.onLocationUpdated(location) }
            ) {
                // The error itself is ignored; the view only learns that the location failed.
                view?.onErrorLocation()
            })
        }
    }

    override fun select(cinema: Cinema) {
        internalSelect(cinema, true)
    }

    /**
     * The switching value is false when requestSetup restores a known cinema and true when the
     * user picks one through select.
     */
    private fun internalSelect(cinema: Cinema, switching: Boolean) {
        storage.setCurrentCinema(cinema)
        Timber.w("internalSelect(): cinema=%s, switching=%s", cinema.name, switching)
        view?.onCinemaSelected(cinema, switching)
    }

    /**
     * Errors that arrive after the view has detached are dropped. An UnknownHostException means
     * the host could not be resolved, so it is reported as a missing network rather than a cinema
     * error.
     */
    private fun onCinemasError(e: Throwable) {
        if (isViewAttached) {
            if (e is UnknownHostException) {
                view?.onErrorNetworkRequired(e)
            } else {
                view?.onErrorCinemas(e)
            }
        }
    }
}
