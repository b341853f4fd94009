/*
 * Drives the statistics screen by listening for LoginRequired events on the EventStream and
 * checking whether the current cinema has the extensive stats module. The event subscription lives
 * from component creation until onDestroy, and events reach the view only while it is attached.
 */
package com.bravenix.pmkino3.views.stats

import com.bravenix.pmkino3.AppComponent
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider
import com.bravenix.pmkino3.controllers.event.EventStream
import com.bravenix.pmkino3.models.event.LoginRequired
import com.bravenix.pmkino3.models.mvp.AppPresenter
import de.drivein.android.R
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import javax.inject.Inject

class StatisticsPresenter : AppPresenter<StatisticsMvp.View>(), StatisticsMvp.Presenter {

    @Inject lateinit var eventStream: EventStream
    @Inject lateinit var cinemaInfoProvider: CinemaInfoProvider
    /**
     * Created once and disposed in onDestroy, so it outlives pause and resume.
     */
    private val subscriptions = CompositeDisposable()

    override fun onCreateComponent(component: AppComponent) {
        super.onCreateComponent(component)
        component.inject(this)
        // The subscription has to come after inject, because eventStream is only set there.
        subscriptions.add(eventStream
                .only(LoginRequired::class.java)
                .compose(asyncObservable())
                .compose(ifViewAttachedObservable())
                .subscribe(
                        { view?.onLoginRequiredEvent(it) },
                        { e -> Timber.w(e, "Error while listening for LoginRequired") }))

    }

    /**
     * Only the extensive page is checked. The call to get() needs a current cinema to be present
     * in CinemaInfoProvider.
     */
    override fun requestCheckModuleEnabled(moduleId: Int) {
        if (moduleId == R.id.action_stats_extensive
                && !cinemaInfoProvider.cinema.get().modules.extensiveStats) {
            view?.moduleNotActivated()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptions.dispose()
    }
}
