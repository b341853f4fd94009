/*
 * Satisfies the push notification contract while leaving push switched off. Every query answers
 * unavailable, unregistered or no cinema. Every action does nothing, and fire returns false. The
 * stream methods give fixed results, so callers that subscribe still behave predictably.
 */
package com.bravenix.pmkino3.controllers.notify

import com.bravenix.pmkino3.Pmkino3App
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider
import com.bravenix.pmkino3.interfaces.notify.PushManager
import com.bravenix.pmkino3.models.Cinema
import com.bravenix.pmkino3.models.notify.Notification
import io.reactivex.Observable

class NoOpPushManager : PushManager {

  override fun initializeForCinema(cinema: Cinema)
  {
  }

  override fun register()
  {
  }

  override fun unregister()
  {
  }

  override fun isRegistered(): Boolean
  {
    return false
  }

  override fun init(app: Pmkino3App, config: NotificationConfig, cinemaInfoProvider: CinemaInfoProvider)
  {
  }

  override fun isAvailable(): Boolean
  {
    return false
  }

  override fun getCinema(): Cinema?
  {
    return null
  }

  override fun registrationStatus(): Observable<Boolean>
  {
    // Emits the current registration state, which is always false, once and then completes, so the
    // stream agrees with isRegistered.
    return Observable.just(isRegistered())
  }

  override fun foregroundNotifications(): Observable<Notification>
  {
    // Completes at once without emitting, so subscribers finish instead of waiting forever.
    return Observable.empty()
  }

  override fun fire(notification: Notification): Boolean
  {
    return false
  }

  override fun destroy()
  {
  }
}
