/*
 * Pairs a Reservation with the amount to pay, both taken from the server's ReservationInfo. create
 * builds the Reservation from the booking data and copies the deadline, price figures, amount and
 * fee from that answer into it, names it, and keeps the answer's total as the price. Instances
 * never change after construction.
 */
package com.bravenix.pmkino3.views.main.booking.selected;

import androidx.annotation.Nullable;

import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.Reservation;
import com.bravenix.pmkino3.models.Seat;
import com.bravenix.pmkino3.models.SeatType;
import com.bravenix.pmkino3.models.TicketCounts;
import com.bravenix.pmkino3.models.api.ReservationInfo;

import java.util.List;
import java.util.Map;

/**
 * A reservation the server has accepted, with the total to pay; both go to the confirm screen.
 */
public final class PlacedReservation {

    private final Reservation reservation;
    private final float price;

    public PlacedReservation(Reservation reservation, float price) {
        this.reservation = reservation;
        this.price = price;
    }

    /**
     * The server's answer carries no seat percentage fee, so the fee counts as positive.
     */
    public static PlacedReservation create(Movie movie, Performance performance, List<Seat> seats,
                                           @Nullable TicketCounts ticketCounts, @Nullable Map<String, SeatType> seatTypes,
                                           ReservationInfo info) {
        // Deadline, total price, total, amount and fee all come from info, and the last argument
        // is passed as 0f. Ticket counts and seat types may be null and are handed on as they are.
        final Reservation reservation = new Reservation(movie, performance, seats, ticketCounts, seatTypes,
                info.getReservationDeadline(), info.getTotalPrice(), info.getTotal(), info.getAmount(), info.getFee(), 0f);
        reservation.setReservationName(info.getReservationName());
        // The price kept here is info.getTotal(), the same value given to the Reservation above,
        // not getTotalPrice().
        return new PlacedReservation(reservation, info.getTotal());
    }

    public Reservation getReservation() {
        return reservation;
    }

    public float getPrice() {
        return price;
    }
}
