/*
 * Contract for the extensive statistics page: the presenter takes a whole range or a new start or
 * end date, and the view receives the resulting range with its server page url, or
 * moduleNotActivated.
 */
package com.bravenix.pmkino3.views.stats.extensive;

import com.bravenix.pmkino3.models.mvp.MvpView;

import org.threeten.bp.LocalDate;

public interface ExtensiveStatsMvp {

    interface View extends MvpView {
        /**
         * url is the server page showing the statistics of the range.
         */
        void onRangeUpdated(LocalDate fromDate, LocalDate toDate, String url);

        void moduleNotActivated();
    }

    interface Presenter extends com.bravenix.pmkino3.models.mvp.Presenter<View> {
        void getStatisticsInRange(LocalDate fromDate, LocalDate toDate);

        void updateFromDateInRange(LocalDate fromDate);

        void updateToDateInRange(LocalDate toDate);
    }
}
