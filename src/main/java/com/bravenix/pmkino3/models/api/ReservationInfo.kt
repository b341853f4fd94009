/*
 * Carries reservation details as read-only, non-null properties, with a zoned deadline and seats
 * as SeatCoordinates.
 */
package com.bravenix.pmkino3.models.api

import com.bravenix.pmkino3.models.SeatCoordinates
import org.threeten.bp.ZonedDateTime

class ReservationInfo(
    val reservationName:String,
    val totalPrice:Float,
    val total:Float,
    val amount:Float,
    val fee:Float,
    val reservationDeadline:ZonedDateTime,
    val movedSeats:Boolean,
    val seats:List<SeatCoordinates>
)
