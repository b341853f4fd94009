package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.Reservation;

/**
 * Request body that renews the lock of a reservation's seats for another lockMinutes.
 */
@JsonObject
public final class UpdateReservation extends NewReservation {

    public UpdateReservation() {}

    public UpdateReservation(Reservation reservation, int lockMinutes) {
        super(reservation.getPerformance(), reservation.getSeats(), lockMinutes);
    }
}
