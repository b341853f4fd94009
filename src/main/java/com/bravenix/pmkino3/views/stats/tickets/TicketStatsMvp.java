/*
 * Contract between the ticket statistics screen and its presenter. The view is told the chosen
 * date and sort method, then receives either the sorted attendance items or the error from the
 * load.
 */
package com.bravenix.pmkino3.views.stats.tickets;

import com.bravenix.pmkino3.models.AttendanceStats;
import com.bravenix.pmkino3.models.mvp.MvpView;

import java.util.List;

import org.threeten.bp.LocalDate;

public interface TicketStatsMvp {

    interface View extends MvpView {
        void onDateUpdated(LocalDate date);

        void onSortMethodUpdated(int sortMethod);

        void onTicketsUpdated(List<AttendanceStats.Item> items);

        void onTicketsError(Throwable e);
    }

    interface Presenter extends com.bravenix.pmkino3.models.mvp.Presenter<View> {
        /**
         * sortMethod: 0 popularity, 1 time, 2 alphabetical, 3 theatre.
         */
        void getStatistics(LocalDate date, int sortMethod);
    }
}
