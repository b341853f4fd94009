/*
 * Keeps only the id of the Performance, together with the chosen seats and the lock duration;
 * UpdateReservation reuses the same fields.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.Seat;

import java.util.List;

/**
 * Request body that locks the chosen seats of a performance for lockMinutes.
 */
@JsonObject
public class NewReservation {
    @JsonField(name = "performanceId")
    String performanceId;
    @JsonField(name = "seats")
    List<Seat> seats;
    @JsonField(name = "lockMinutes")
    int lockMinutes;

    public NewReservation() {}

    public NewReservation(Performance performance, List<Seat> seats, int lockMinutes) {
        // performance must not be null; the seat list reference is stored as passed, so later
        // changes to that list show up in the request.
        this.performanceId = performance.getId();
        this.seats = seats;
        this.lockMinutes = lockMinutes;
    }
}
