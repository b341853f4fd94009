/*
 * Fetches one day's attendance from the API manager, sorts a copy of its items on the selected
 * key, and hands the result to the attached view. getStatistics first echoes the date and sort
 * method to the view, then replaces the single stored subscription, which onDestroy disposes. The
 * API manager comes from the component in onCreateComponent, which must run before any request.
 */
package com.bravenix.pmkino3.views.stats.tickets;

import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.models.AttendanceStats;
import com.bravenix.pmkino3.models.mvp.AppPresenter;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.threeten.bp.LocalDate;

/**
 * Loads the attendance of one day and sorts it: 0 by popularity (most tickets first), 1 by
 * time, 2 by movie name, 3 by theatre; ties are ordered by time.
 */
public class TicketStatsPresenter extends AppPresenter<TicketStatsMvp.View> implements TicketStatsMvp.Presenter {

    /**
     * Null until onCreateComponent sets it.
     */
    private ApiManager api;
    /**
     * Starts as an empty disposable, so the first dispose in getStatistics or onDestroy needs no
     * null check.
     */
    private Disposable statsSubscription = Disposables.empty();

    @Override
    protected void onCreateComponent(AppComponent component) {
        super.onCreateComponent(component);
        api = component.apiManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        statsSubscription.dispose();
    }

    @Override
    public void getStatistics(LocalDate date, int sortMethod) {
        // The date and sort method reach the view before loading starts, so the view shows them
        // even when the load then fails.
        getView().onDateUpdated(date);
        getView().onSortMethodUpdated(sortMethod);

        // A slower answer for an earlier request must not overwrite the newer one.
        statsSubscription.dispose();
        // toMaybe comes before ifViewAttached, which is applied to the Maybe; results go to
        // onTicketsUpdated and errors to onTicketsError.
        statsSubscription = api.getAttendanceOnDate(date)
                .map(stats -> sort(stats.getItems(), sortMethod))
                .compose(asyncSingle())
                .compose(handleLoadingSingle())
                .toMaybe()
                .compose(ifViewAttached())
                .subscribe(items -> getView().onTicketsUpdated(items),
                        error -> getView().onTicketsError(error));
    }

    private static List<AttendanceStats.Item> sort(List<AttendanceStats.Item> items, int sortMethod) {
        // The copy is sorted, so the list in the API response keeps its order.
        final List<AttendanceStats.Item> sorted = new ArrayList<>(items);
        final Comparator<AttendanceStats.Item> first;
        switch (sortMethod) {
            case 1:
                // Every pair ties, so compareTime alone decides the order.
                first = (a, b) -> 0;
                break;
            case 2:
                // Case is ignored, so "Avatar" and "avatar" tie and are then ordered by time.
                first = (a, b) -> a.getMovieName().compareToIgnoreCase(b.getMovieName());
                break;
            case 3:
                first = (a, b) -> a.getTheatreName().compareToIgnoreCase(b.getTheatreName());
                break;
            default:
                // Any other value, 0 included, lands here; b is compared with a, so totals 5, 12,
                // 8 come out as 12, 8, 5.
                first = (a, b) -> Integer.compare(b.totalCount(), a.totalCount());
                break;
        }
        // Collections.sort is stable, so items equal on both the first key and time keep their
        // response order.
        Collections.sort(sorted, (a, b) -> {
            final int result = first.compare(a, b);
            return result != 0 ? result : compareTime(a, b);
        });
        return sorted;
    }

    /**
     * Items without a time come last.
     */
    private static int compareTime(AttendanceStats.Item a, AttendanceStats.Item b) {
        if (a.getTime() == null || b.getTime() == null) {
            // Times 18:00, null, 14:30 sort to 14:30, 18:00, null; two nulls return 0 and tie.
            return a.getTime() == null ? (b.getTime() == null ? 0 : 1) : -1;
        }
        return a.getTime().compareTo(b.getTime());
    }
}
