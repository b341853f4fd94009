package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.Reservation;
import com.bravenix.pmkino3.models.Seat;

import java.util.List;

/**
 * Request body that renews the lock of a reservation's seats for another lockMinutes.
 */
@JsonObject
public final class UpdateReservation {
    @JsonField(name = "performanceId")
    String performanceId;
    @JsonField(name = "seats")
    List<Seat> seats;
    @JsonField(name = "lockMinutes")
    int lockMinutes;

    public UpdateReservation() {}

    public UpdateReservation(Reservation reservation, int lockMinutes) {
        this.performanceId = reservation.getPerformance().getId();
        this.seats = reservation.getSeats();
        this.lockMinutes = lockMinutes;
    }
}
