/*
 * Holds one seat's row and column from JSON; either stays null when its key is absent.
 */
package com.bravenix.pmkino3.models.api

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

@JsonObject data class GetReservationSeat (
    @JsonField(name = ["row"])  var row: Int? = null,
    @JsonField(name = ["col"])  var col: Int? = null
)
