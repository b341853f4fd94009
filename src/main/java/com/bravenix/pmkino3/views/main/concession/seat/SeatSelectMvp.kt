/*
 * Pairs the requests the seat-service fragment sends to its presenter with the callbacks the
 * presenter invokes on the fragment. The fragment starts the scanner in onRequestScanTicketSuccess
 * and onRequestScanSeatSuccess, and the booking page in onRedirectToBooking.
 */
package com.bravenix.pmkino3.views.main.concession.seat

import com.bravenix.pmkino3.models.SeatSelectData
import com.bravenix.pmkino3.models.mvp.MvpView
import com.bravenix.pmkino3.models.mvp.Presenter

interface SeatSelectMvp {

    interface ArticleBookingView : MvpView {
        fun onPreloadBookingWebView(url: String?)
        fun onDisabled()
        fun onRequestScanTicketSuccess()
        fun onRequestScanSeatSuccess(data: SeatSelectData)
        fun onRedirectToBooking(url: String)
        fun onRequestNextFailed(error: SeatSelectPresenter.Error, data: SeatSelectData?)
        fun onListUpdated(list: List<Data>, concessionsSeatScan: Boolean)
        fun onErrorNotSignedIn()
        fun onErrorTicketSync()
        fun onErrorTicketLoad()
        fun onSyncNotPossible(error: SeatSelectPresenter.Error)
        fun onErrorNetworkRequired()
        fun onNetworkAvailable()
    }

    interface ArticleBookingPresenter : Presenter<ArticleBookingView> {
        fun requestSetup()
        fun requestScanTicket()
        fun requestScanSeat(data: SeatSelectData)
        /**
         * data is null when nothing has been scanned yet.
         */
        fun requestNext(data: SeatSelectData?)
    }
}
