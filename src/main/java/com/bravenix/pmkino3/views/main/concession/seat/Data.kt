/*
 * Holds one reservation's start time, movie title and seats for the concession seat screen, built
 * from a Tickets model. The companion's factory copies these fields and can keep only concession
 * seats, and its comparator orders instances by start time.
 */
package com.bravenix.pmkino3.views.main.concession.seat

import com.annimon.stream.ComparatorCompat
import com.bravenix.pmkino3.models.Seat
import com.bravenix.pmkino3.models.Tickets
import org.threeten.bp.ZonedDateTime

data class Data(
    private val reservationId: String,
    val start: ZonedDateTime?,
    val movieTitle: String,
    val seats: List<Seat>
) {

    companion object {
        /**
         * When onlyConcession is true, seats keep only entries whose isConcession is set, so the
         * list may be empty; otherwise every ticket seat is copied in its original order.
         */
        fun create(tickets: Tickets, onlyConcession: Boolean = false): Data {
            return if (onlyConcession) {
                Data(
                    reservationId = tickets.id,
                    start = tickets.performance.start,
                    movieTitle = tickets.movieTitle,
                    seats = tickets.seats.filter { it.isConcession }
                )
            } else {
                Data(
                    reservationId = tickets.id,
                    start = tickets.performance.start,
                    movieTitle = tickets.movieTitle,
                    seats = tickets.seats
                )
            }
        }

        /**
         * Orders by start using ZonedDateTime's own ordering, so earlier performances sort first.
         */
        val comparator: Comparator<Data> = ComparatorCompat.comparing<Data, ZonedDateTime> { it.start }
    }
}
