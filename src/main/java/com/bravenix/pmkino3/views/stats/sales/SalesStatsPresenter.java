/*
 * Keeps the selected date range for the sales statistics screen, restores it from saved state, and
 * fetches statistics for the range from the API. Every range change goes through updateRange.
 * updateRange reports the range to the view, empties the cached result and disposes any fetch
 * still running, then starts a new fetch with loading handling; results and errors reach the view
 * only while it is attached. The two update methods keep the start date no later than the end
 * date.
 */
package com.bravenix.pmkino3.views.stats.sales;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.models.mvp.AppPresenter;
import com.bravenix.pmkino3.models.mvp.SavedState;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import javax.inject.Inject;

import org.threeten.bp.LocalDate;

public class SalesStatsPresenter extends AppPresenter<SalesStatsMvp.View> implements SalesStatsMvp.Presenter {

    @Inject ApiManager api;

    private LocalDate currentFrom;
    private LocalDate currentTo;

    private Optional<StatisticsModel> currentStats = Optional.empty();
    /**
     * Starts as an empty disposable so updateRange and onDestroy can dispose it before any fetch
     * exists.
     */
    private Disposable statsSubscription = Disposables.empty();

    @Override protected void onCreateComponent(AppComponent component) {
        super.onCreateComponent(component);
        component.inject(this);
    }

    @Override public void onCreate(SavedState savedState) {
        super.onCreate(savedState);

        if (savedState != null) {
            // Dates are stored as epoch days. A missing key reads as 0, and any value of 0 or less
            // leaves that end null.
            long fromValue = savedState.getLong("from", 0);
            long toValue = savedState.getLong("to", 0);
            if (fromValue > 0) {
                currentFrom = LocalDate.ofEpochDay(fromValue);
            }
            if (toValue > 0) {
                currentTo = LocalDate.ofEpochDay(toValue);
            }
        }
    }

    @Override public void onSave(SavedState savedState) {
        super.onSave(savedState);

        // A null end is not written at all, and onCreate then leaves it null.
        if (currentFrom != null) {
            savedState.putLong("from", currentFrom.toEpochDay());
        }
        if (currentTo != null) {
            savedState.putLong("to", currentTo.toEpochDay());
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Stops an outstanding fetch so its callbacks do not run after the presenter is destroyed.
        statsSubscription.dispose();
    }

    @Override public void getStatisticsInRange(LocalDate from, LocalDate to) {
        this.currentFrom = from;
        this.currentTo = to;

        updateRange();
    }

    // Moves the end date along when the new start date lies after it
    @Override public void updateFromDateInRange(LocalDate from) {
        // Example: with a range of day 5 to day 10, picking day 12 as the start gives day 12 to
        // day 12.
        if (currentTo != null && from.isAfter(currentTo)) {
            currentTo = from;
        }
        currentFrom = from;
        updateRange();
    }

    // Moves the start date along when the new end date lies before it
    @Override public void updateToDateInRange(LocalDate to) {
        // Example: with a range of day 5 to day 10, picking day 3 as the end gives day 3 to day 3.
        if (currentFrom != null && to.isBefore(currentFrom)) {
            currentFrom = to;
        }
        currentTo = to;
        updateRange();
    }

    private void updateRange() {
        getView().onRangeUpdated(currentFrom, currentTo);

        getView().onClearSales();
        currentStats = Optional.empty();
        // The previous fetch is disposed first, so a slow older response cannot replace the result
        // for the new range.
        statsSubscription.dispose();
        statsSubscription = api.getSalesStatsInRange(currentFrom, currentTo)
                .compose(asyncSingle())
                .compose(handleLoadingSingle())
                .toMaybe()
                .compose(ifViewAttached())
                .subscribe(stats -> {
                    // The raw per-entry list is summed into one model, which is cached and then
                    // handed to the view.
                    StatisticsModel model = new StatisticsModel(stats);
                    currentStats = Optional.of(model);
                    getView().onSalesObtained(model);
                }, error -> {
                    getView().onSalesError(error);
                });
    }
}
