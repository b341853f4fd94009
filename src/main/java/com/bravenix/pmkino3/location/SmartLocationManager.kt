/*
 * Location source backed by the SmartLocation library. init must run first, because it stores the
 * app used in every SmartLocation call and the event stream that receives updates. start checks
 * that location services are usable, then returns an observable of fixes; each fix is also
 * published as a LocationUpdated event.
 */
package com.bravenix.pmkino3.location

import android.location.Location
import com.bravenix.pmkino3.Pmkino3App
import com.bravenix.pmkino3.controllers.event.EventStream
import com.bravenix.pmkino3.interfaces.location.LocationManager
import com.bravenix.pmkino3.models.event.LocationUpdated
import io.nlopez.smartlocation.OnLocationUpdatedListener
import io.nlopez.smartlocation.SmartLocation
import io.nlopez.smartlocation.rx.ObservableFactory
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class SmartLocationManager : LocationManager, OnLocationUpdatedListener {
    private var app: Pmkino3App? = null
    /**
     * Starts as false, is reset to false by init and is set to true each time start finds location
     * available.
     */
    private val registrationState= BehaviorSubject.createDefault(false)
    private var eventStream: EventStream? = null

    /**
     * Both conditions must hold: location services switched on and at least one provider
     * available.
     */
    fun isAvailable() = SmartLocation.with(app).location().state().locationServicesEnabled() && SmartLocation.with(app).location().state().isAnyProviderAvailable

    override fun init(app: Pmkino3App, eventStream: EventStream) {
        this.app = app
        this.eventStream = eventStream
        registrationState.onNext(false)
    }

    override fun getLastLocation(): Location?
            = SmartLocation.with(app).location().lastLocation

    /**
     * When location is unavailable, the failure comes back as an error observable rather than a
     * thrown exception, so callers handle it in onError.
     */
    override fun start(keepRunning: Boolean): Observable<Location>
        = if (isAvailable()) {
        registrationState.onNext(true)
        ObservableFactory.from(SmartLocation.with(app).location())
            .let { if (keepRunning) it else it.take(1) }
            .doOnNext { onLocationUpdated(it) }
        } else
        Observable.error(IllegalAccessException("Location-Service not available"))

    /**
     * Before init, eventStream is null and the update is dropped without an event.
     */
    override fun onLocationUpdated(location: Location?) {
        eventStream?.emit(LocationUpdated(location))
    }
}
