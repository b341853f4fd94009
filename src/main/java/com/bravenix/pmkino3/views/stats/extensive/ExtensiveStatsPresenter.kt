/*
 * Keeps the chosen date range for the extensive statistics and builds the stats URL from it and
 * the cinema's online booking URL. The view calls getStatisticsInRange first to set both dates,
 * and each later date pick goes through updateFromDateInRange or updateToDateInRange. Each path
 * ends in updateRange, which reports the dates and URL back through onRangeUpdated. Across
 * recreation the dates are kept in SavedState as epoch days.
 */
package com.bravenix.pmkino3.views.stats.extensive

import com.bravenix.pmkino3.AppComponent
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider
import com.bravenix.pmkino3.models.mvp.AppPresenter
import com.bravenix.pmkino3.models.mvp.SavedState
import javax.inject.Inject
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class ExtensiveStatsPresenter: AppPresenter<ExtensiveStatsMvp.View>(), ExtensiveStatsMvp.Presenter {

    @Inject lateinit var cinemaInfoProvider: CinemaInfoProvider

    private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private var currentFrom: LocalDate? = null
    private var currentTo: LocalDate? = null

    override fun onCreateComponent(component: AppComponent) {
        super.onCreateComponent(component)
        component.inject(this)
    }

    override fun onCreate(savedState: SavedState?) {
        super.onCreate(savedState)
        if(savedState != null) {
            val from = savedState.getLong("from", 0L)
            val to = savedState.getLong("to", 0L)
            // Zero means the key was never written, so a date at or before epoch day 0 is not
            // restored.
            if(from > 0) currentFrom = LocalDate.ofEpochDay(from)
            if(to > 0) currentTo = LocalDate.ofEpochDay(to)
        }
    }

    override fun onSave(state: SavedState) {
        super.onSave(state)
        this.currentFrom?.let { state.putLong("from", it.toEpochDay()) }
        this.currentTo?.let { state.putLong("to", it.toEpochDay()) }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getStatisticsInRange(fromDate: LocalDate, toDate: LocalDate) {
        this.currentFrom = fromDate
        this.currentTo = toDate
        updateRange()

        // tell the view when the cinema has no extensive stats module
        if(!cinemaInfoProvider.cinema.get().modules.extensiveStats) {
            view?.moduleNotActivated()
        }
    }

    override fun updateFromDateInRange(fromDate: LocalDate) {
        val currentTo = this.currentTo
        // A from date later than to pulls to along, e.g. range 5..10 with new from 12 becomes
        // 12..12.
        if(currentTo != null && fromDate.isAfter(currentTo)) {
            this.currentTo = fromDate
        }
        this.currentFrom = fromDate
        updateRange()
    }

    override fun updateToDateInRange(toDate: LocalDate) {
        val currentFrom = this.currentFrom
        // The mirror case: range 5..10 with new to 3 becomes 3..3.
        if(currentFrom != null && toDate.isBefore(currentFrom)) {
            this.currentFrom = toDate
        }
        this.currentTo = toDate
        updateRange()
    }

    /**
     * Both dates must already be set, so this must not run before getStatisticsInRange. The
     * yyyy-MM-dd dates go straight after the booking URL with no separator added.
     */
    private fun updateRange() {
        val url = java.lang.String.format("%sstats?from=%s&to=%s", this.cinemaInfoProvider.cinema.get().onlineBookingUrl,
            this.dateFormat.format(currentFrom!!), this.dateFormat.format(currentTo!!))
        view.onRangeUpdated(currentFrom!!, currentTo!!, url)
    }

    companion object
}
