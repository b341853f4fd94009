package com.bravenix.pmkino3.views.main.purchase.overview

import com.bravenix.pmkino3.models.CalendarEntry
import com.bravenix.pmkino3.models.Purchase
import com.bravenix.pmkino3.models.TicketInfo

/**
 * Bundles a purchase with its ticket data. isWearableConnected shows or hides the watch button.
 */
data class PurchaseOverview(
    val purchase: Purchase,
    val ticketInfo: TicketInfo,
    val qrCode: String?,
    val calendarEntry: CalendarEntry?,
    val isExportPassbook: Boolean,
    val isWearableConnected: Boolean,
    val isConcessionFastLane: Boolean,
    val isConcessionSeatDelivery: Boolean
)
