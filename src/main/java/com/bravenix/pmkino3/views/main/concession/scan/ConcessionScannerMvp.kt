package com.bravenix.pmkino3.views.main.concession.scan

import com.bravenix.pmkino3.models.SeatSelectData
import com.bravenix.pmkino3.models.mvp.MvpView

interface ConcessionScannerMvp {

    interface ScannerView : MvpView {
        fun onUpdate(state: State)
        fun onSeatScannedFailed()
        fun onScanComplete(result: SeatSelectData)
        fun onTicketScannedSuccess(seatRequired: Boolean)
        fun onTicketScannedFailed()
    }

    /**
     * What the scanner expects next: the ticket code, then (if the cinema requires it) the seat
     * code; SCAN_COMPLETE once everything needed is there.
     */
    enum class State {
        SCAN_TICKET, SCAN_SEAT, SCAN_COMPLETE
    }
}
