/*
 * Contract for the sales statistics page: date changes come back through onRangeUpdated, and a
 * range request reports its figures as a StatisticsModel, an error, or a call to clear the shown
 * sales.
 */
package com.bravenix.pmkino3.views.stats.sales;

import com.bravenix.pmkino3.models.mvp.MvpView;

import org.threeten.bp.LocalDate;

public interface SalesStatsMvp {

    interface View extends MvpView {
        void onRangeUpdated(LocalDate from, LocalDate to);

        void onClearSales();

        void onSalesError(Throwable throwable);

        void onSalesObtained(StatisticsModel stats);
    }

    interface Presenter extends com.bravenix.pmkino3.models.mvp.Presenter<View> {
        void getStatisticsInRange(LocalDate from, LocalDate to);

        void updateFromDateInRange(LocalDate from);

        void updateToDateInRange(LocalDate to);
    }
}
