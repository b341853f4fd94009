/*
 * Sums a list of per-entry sales figures into one set of totals when the model is constructed, so
 * the view only reads plain fields. Revenues are summed as doubles and narrowed to float, and
 * counts are summed as ints. An empty list gives zero for every total.
 */
package com.bravenix.pmkino3.views.stats.sales;

import com.annimon.stream.Stream;
import com.bravenix.pmkino3.models.SalesStats;

import java.util.List;

final class StatisticsModel {

    public final float ticketRevenue;
    public final float concessionRevenue;
    public final float oldBookingRevenue;
    public final float newBookingRevenue;
    public final int reservationCount;
    public final int paymentCount;
    public final int oldBookingCount;
    public final int newBookingCount;

    private final List<SalesStats> statistics;

    StatisticsModel(List<SalesStats> statistics) {
        this.statistics = statistics;

        // Each total walks the list once, so building the model makes eight passes over it.
        this.ticketRevenue = (float) Stream.of(statistics).mapToDouble(s -> s.getTicketRevenue()).sum();
        this.concessionRevenue = (float) Stream.of(statistics).mapToDouble(s -> s.getConcessionRevenue()).sum();
        this.oldBookingRevenue = (float) Stream.of(statistics).mapToDouble(s -> s.getOldBookingRevenue()).sum();
        this.newBookingRevenue = (float) Stream.of(statistics).mapToDouble(s -> s.getNewBookingRevenue()).sum();
        this.reservationCount = Stream.of(statistics).mapToInt(SalesStats::getReservationCount).sum();
        this.paymentCount = Stream.of(statistics).mapToInt(SalesStats::getPaymentCount).sum();
        this.oldBookingCount = Stream.of(statistics).mapToInt(SalesStats::getOldBookingCount).sum();
        this.newBookingCount = Stream.of(statistics).mapToInt(SalesStats::getNewBookingCount).sum();
    }

    public int getTotalTicketCount() {
        // Tickets are reservations plus payments; for example, 3 plus 5 gives 8.
        return reservationCount + paymentCount;
    }

    // Concession revenue per sold ticket, zero when no tickets were sold
    public float getPerCapitaAmount() {
        int ticketCount = getTotalTicketCount();
        // Guards against dividing by zero: 40.0 concession revenue over 8 tickets gives 5.0, while
        // 0 tickets gives 0.
        if (ticketCount > 0) {
            return concessionRevenue / ticketCount;
        } else {
            return 0;
        }
    }
}
