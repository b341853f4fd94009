/*
 * Holds one day's sales figures as read from JSON, with revenue amounts as floats and counts as
 * ints, each exposed through a plain getter. Revenue is split into ticket and concession amounts
 * and into box-office (old) and online (new) bookings, which have matching booking counts. Each
 * field is filled from the JSON key named in its annotation.
 */
package com.bravenix.pmkino3.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import org.threeten.bp.LocalDate;

/**
 * Sales figures of one day. "Old" bookings were made at the box office system, "new" ones online.
 */
@JsonObject
public class SalesStats {

    /**
     * Keys are named explicitly, so a field can be renamed without changing the JSON it reads. A
     * key missing from the JSON leaves the field at its Java default: null for the date, 0 for the
     * numbers.
     */
    @JsonField(name = "date")
    LocalDate date;
    @JsonField(name = "ticketRevenue")
    float ticketRevenue;
    @JsonField(name = "concessionRevenue")
    float concessionRevenue;
    @JsonField(name = "oldBookingRevenue")
    float oldBookingRevenue;
    @JsonField(name = "newBookingRevenue")
    float newBookingRevenue;
    @JsonField(name = "reservationCount")
    int reservationCount;
    @JsonField(name = "paymentCount")
    int paymentCount;
    @JsonField(name = "oldBookingCount")
    int oldBookingCount;
    @JsonField(name = "newBookingCount")
    int newBookingCount;

    public LocalDate getDate() {
        return date;
    }

    public float getTicketRevenue() {
        return ticketRevenue;
    }

    public float getConcessionRevenue() {
        return concessionRevenue;
    }

    public float getOldBookingRevenue() {
        return oldBookingRevenue;
    }

    public float getNewBookingRevenue() {
        return newBookingRevenue;
    }

    public int getReservationCount() {
        return reservationCount;
    }

    public int getPaymentCount() {
        return paymentCount;
    }

    public int getOldBookingCount() {
        return oldBookingCount;
    }

    public int getNewBookingCount() {
        return newBookingCount;
    }
}
