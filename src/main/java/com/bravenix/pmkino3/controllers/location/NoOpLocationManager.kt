/*
 * Stands in for a location source that never reports anything, has no last known fix, and needs no
 * setup.
 */
package com.bravenix.pmkino3.controllers.location

import android.location.Location
import com.bravenix.pmkino3.Pmkino3App
import com.bravenix.pmkino3.controllers.event.EventStream
import com.bravenix.pmkino3.interfaces.location.LocationManager
import io.reactivex.Observable

class NoOpLocationManager : LocationManager {

  override fun getLastLocation(): Location?
  {
    return null
  }

  /**
   * Observable.never() neither emits nor completes, so subscribers wait indefinitely instead of
   * getting an empty result, and keepRunning is ignored.
   */
  override fun start(keepRunning: Boolean): Observable<Location> = Observable.never()

  override fun init(app: Pmkino3App, eventStream: EventStream)
  {
  }
}
