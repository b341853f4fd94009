/*
 * Response carrying a list of Seat entries; getSeats returns an empty list, never null, when the
 * seats key is missing.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.Seat;

import java.util.Collections;
import java.util.List;

@JsonObject
public class GetOccupancy extends ApiResponse {
    @JsonField(name = "seats")
    List<Seat> seats;

    public List<Seat> getSeats() {
        return seats != null ? seats : Collections.emptyList();
    }
}
