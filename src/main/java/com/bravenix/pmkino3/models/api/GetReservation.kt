/*
 * Maps a reservation JSON response into a mutable data class that extends ApiResponse through
 * LoganSquare annotations, with seats parsed as a nested list of row and column objects.
 */
package com.bravenix.pmkino3.models.api

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

/**
 * Keys missing from the JSON keep the defaults: null for text and seats, 0 for amounts, false for
 * movedSeats.
 */
@JsonObject data class GetReservation (
    @JsonField(name = ["reservationName"])   var reservationName: String? = null,
    @JsonField(name = ["total"])             var total: Float = 0f,
    @JsonField(name = ["totalPrice"])        var totalPrice: Float = 0f,
    @JsonField(name = ["amount"])            var amount: Float = 0f,
    @JsonField(name = ["fee"])               var fee: Float = 0f,
    @JsonField(name = ["moveReason"])        var moveReason: String? = null,
    @JsonField(name = ["moveType"])          var moveType: String? = null,
    @JsonField(name = ["movedSeats"])        var movedSeats: Boolean? = false,
    @JsonField(name = ["seats"])             var seats: List<GetReservationSeat>? = null
): ApiResponse()
