/*
 * Shows sales statistics for a date range and lets the user move either end of that range. The
 * fragment keeps the range only to display it and to seed the pickers. Each change goes to the
 * presenter, which adjusts the range, calls back onRangeUpdated with the dates to show, and later
 * delivers either onSalesObtained with a StatisticsModel or onSalesError. While a request is
 * loading, the progress bar takes the place of the divider label.
 */
package com.bravenix.pmkino3.views.stats.sales;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bravenix.pmkino3.utils.KinoUtil;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.utils.Time;
import com.bravenix.pmkino3.views.stats.StatisticsFragment;

import de.drivein.android.R;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import timber.log.Timber;

public class SalesStatsFragment extends StatisticsFragment<SalesStatsMvp.View, SalesStatsMvp.Presenter>
        implements SalesStatsMvp.View {

    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.tv_divider) TextView tvDivider;
    @BindView(R.id.button_stats_from) Button buttonFrom;
    @BindView(R.id.button_stats_to) Button buttonTo;
    @BindView(R.id.tv_stats_counts_tickets) TextView tvCountsTickets;
    @BindView(R.id.tv_stats_counts_tickets_detailed) TextView tvCountsTicketsDetailed;
    @BindView(R.id.tv_stats_amounts_tickets) TextView tvAmountsTickets;
    @BindView(R.id.tv_stats_amounts_concession) TextView tvAmountsConcession;
    @BindView(R.id.tv_stats_amounts_oldbookings) TextView tvAmountsOldBookings;
    @BindView(R.id.tv_stats_amounts_newbookings) TextView tvAmountsNewBookings;
    @BindView(R.id.tv_stats_counts_newbookings) TextView tvCountsNewBookings;
    @BindView(R.id.tv_stats_consumption_per_user) TextView tvPerCapita;

    /**
     * Both ends start at today, so the first request covers a single day until the presenter
     * reports another range.
     */
    LocalDate dateFrom = Time.localDateNow();
    LocalDate dateTo = Time.localDateNow();
    /**
     * Built in onViewCreated from a localized pattern string; onRangeUpdated formats with it, so
     * it relies on onViewCreated having run first.
     */
    private DateTimeFormatter dateFormatter;

    public static SalesStatsFragment newInstance() {
        return new SalesStatsFragment();
    }

    @Override protected int getFragmentLayoutId() {
        return R.layout.fragment_stats_sales;
    }

    @Override public SalesStatsMvp.Presenter createPresenter() {
        return new SalesStatsPresenter();
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dateFormatter = DateTimeFormatter.ofPattern(getString(R.string.global_format_date_named_month));
    }

    @Override public void onResume() {
        super.onResume();
        // Requests again on every resume, pushing the fragment's own dates into the presenter;
        // this replaces any range the presenter restored from saved state.
        getPresenter().getStatisticsInRange(dateFrom, dateTo);
    }

    @OnClick(R.id.button_stats_from) void onFromDateClicked() {
        // The picker opens on the current start date. The chosen date goes to the presenter rather
        // than straight into dateFrom, so the presenter can move the end date along before the
        // view hears of it.
        showDateDialog(dateFrom, selectedDate -> getPresenter().updateFromDateInRange(selectedDate));
    }

    @OnClick(R.id.button_stats_to) void onToDateClicked() {
        showDateDialog(dateTo, selectedDate -> getPresenter().updateToDateInRange(selectedDate));
    }

    @Override public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the divider's space, so the layout does not shift while
        // the bar is shown.
        tvDivider.setVisibility(View.INVISIBLE);
    }

    @Override public void hideLoading() {
        progressBar.setVisibility(View.INVISIBLE);
        tvDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Called after each range change with the possibly adjusted dates. Storing them keeps the next
     * resume and the next picker in step with what the buttons show.
     */
    @Override public void onRangeUpdated(LocalDate from, LocalDate to) {
        this.dateFrom = from;
        this.dateTo = to;
        buttonFrom.setText(dateFormatter.format(from));
        buttonTo.setText(dateFormatter.format(to));
    }

    /**
     * Empty, so the figures from the previous range stay on screen until new ones arrive.
     */
    @Override public void onClearSales() {
    }

    @Override public void onSalesError(Throwable throwable) {
        // The failure is logged as a warning and the user sees a short toast.
        Timber.w(throwable, "sales error");

        LibraryUtil.shortToast(this, R.string.toast_errorstatistics_sales);
        onClearSales();
    }

    @Override public void onSalesObtained(StatisticsModel stats) {
        // Revenues are formatted as currency in the fragment's locale, counts as plain numbers.
        tvAmountsTickets.setText(KinoUtil.toCurrencyString(stats.ticketRevenue, getLocale()));
        tvCountsTickets.setText(getString(R.string.tv_statistics_sales_counts_general_format,
                KinoUtil.toNumberString(stats.getTotalTicketCount())));
        // This line shows reservations and payments separately, while the line above shows their
        // sum; for example, 3 reservations and 5 payments show as 8 above.
        tvCountsTicketsDetailed.setText(getString(R.string.tv_statistics_sales_counts_tickets_format,
                KinoUtil.toNumberString(stats.reservationCount), KinoUtil.toNumberString(stats.paymentCount)));

        tvAmountsOldBookings.setText(getString(R.string.tv_statistics_sales_amounts_oldbookings,
                KinoUtil.toNumberString(stats.oldBookingCount),
                KinoUtil.toCurrencyString(stats.oldBookingRevenue, getLocale())));
        tvAmountsNewBookings.setText(KinoUtil.toCurrencyString(stats.newBookingRevenue, getLocale()));
        tvCountsNewBookings.setText(getString(R.string.tv_statistics_sales_counts_general_format,
                KinoUtil.toNumberString(stats.newBookingCount)));

        tvAmountsConcession.setText(KinoUtil.toCurrencyString(stats.concessionRevenue, getLocale()));
        // Concession revenue divided by total tickets, shown as 0 when no tickets were sold.
        tvPerCapita.setText(getString(R.string.tv_statistics_sales_per_capita_format,
                KinoUtil.toCurrencyString(stats.getPerCapitaAmount(), getLocale())));
    }


}
