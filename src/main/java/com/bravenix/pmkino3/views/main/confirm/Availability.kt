package com.bravenix.pmkino3.views.main.confirm

import com.bravenix.pmkino3.models.Reservation
import com.bravenix.pmkino3.models.SeatType
import com.bravenix.pmkino3.models.SinglePerformance
import com.bravenix.pmkino3.models.TicketCounts

/**
 * Whether the reservation can be reserved and/or bought, from the performance's booking
 * parameters and the user. Guests can only buy; a reservation may not hold more tickets than the
 * performance allows per booking.
 */
class Availability(
    ticketCounts: TicketCounts?,
    seatTypes: Map<String, SeatType>?,
    performance: SinglePerformance,
    isGuest: Boolean,
    reservation: Reservation?
) {
    private val reservable = performance.parameters?.isReservable ?: false
    private val purchasable = performance.parameters?.isPurchasable ?: false

    val isGuestBuyOnly: Boolean = isGuest && purchasable

    /**
     * The seat types carry no buy-only mark; the server rejects such seats with SEATS_ONLY_BUY,
     * which ConfirmPresenter maps to the same notice.
     */
    val isSomeSeatsBuyOnly: Boolean = false

    val isResLimitExceeded: Boolean = run {
        val maxSeats = performance.parameters?.maxSeats ?: 0
        val tickets = ticketCounts?.sum() ?: reservation?.seats?.size ?: 0
        reservable && maxSeats > 0 && tickets > maxSeats
    }

    fun purchaseOnly(): Boolean = purchasable && !reservable

    fun reservationOnly(): Boolean = reservable && !purchasable

    fun purchaseEnabled(): Boolean = purchasable

    fun reservationEnabled(): Boolean = reservable && !isGuestBuyOnly && !isSomeSeatsBuyOnly && !isResLimitExceeded
}
