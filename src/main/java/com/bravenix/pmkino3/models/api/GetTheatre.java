/*
 * Parsed seat plan that createTheatre turns into a Theatre model on demand.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.Seat;
import com.bravenix.pmkino3.models.Theatre;

import java.util.List;

/**
 * Seat plan of a theatre as the server sends it.
 */
@JsonObject
public class GetTheatre extends ApiResponse {
    @JsonField(name = "id")
    String id;
    @JsonField(name = "name")
    String name;
    @JsonField(name = "rowCount")
    int rowCount;
    @JsonField(name = "columnCount")
    int columnCount;
    @JsonField(name = "seats")
    List<Seat> seats;

    public Theatre createTheatre() {
        // Each call builds a new Theatre from the parsed id, name, grid size and seat list; the
        // seat list is passed on as received and may be null.
        return new Theatre(id, name, rowCount, columnCount, seats);
    }
}
