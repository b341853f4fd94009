/*
 * Defines the contract between the checkout screen and its presenter. Several view callbacks take
 * a successCb, so a dialog shown by the view hands the user's answer back to the presenter: a
 * contact string, a chosen deposit amount, or plain confirmation. The presenter's two cart
 * requests take the redirect URL, notify URL and cart id as nullable strings, and the view
 * receives what follows through its redirect and error callbacks.
 */
package com.bravenix.pmkino3.views.main.confirm

import android.content.res.Resources

import com.bravenix.pmkino3.models.Cart
import com.bravenix.pmkino3.models.CustomerCard
import com.bravenix.pmkino3.models.FeesDeposit
import com.bravenix.pmkino3.models.Reservation
import com.bravenix.pmkino3.models.Tickets
import com.bravenix.pmkino3.models.mvp.GrantFinishView
import com.bravenix.pmkino3.models.mvp.MvpView

interface ConfirmMvp {

    interface View : MvpView, GrantFinishView {
        fun onRedirectToPaymentForDeposit(cart: Cart)
        fun onRedirectToPaymentForTickets(helper: CheckoutHelper)
        fun onErrorRequestSetup()
        fun onPriceCalcInfoObtained(priceCalcInfo: PriceCalcInfo)
        fun onErrorRequestConfirmReservation(error: NoticeType)
        /**
         * successCb takes the contact info as a string, so the presenter only learns it through
         * this callback.
         */
        fun onShowContactInfoDialog(successCb: (contactInfo: String) -> Unit)
        fun onShowConfirmDialog(type: ConfirmDialogType, successCb: () -> Unit)
        fun onRequestSelectCustomerCardNotPossible(noticeType: NoticeType, successCb: () -> Unit)
        fun onRequestUnSelectCustomerCardNotPossible(noticeType: NoticeType)
        fun onNotifyUser(noticeType: NoticeType)
        fun onCustomerCardDepositSuccess(amount: Float)
        fun onCustomerCardDepositFailed()
        fun onUserNotLoggedIn()
        fun onUserMailNotConfirmed()
        /**
         * The selected amount reaches the presenter only through successCb, as a Float drawn from
         * the given FeesDeposit.
         */
        fun onShowDepositDialog(feesDeposit: FeesDeposit, successCb: (selectedAmount: Float) -> Unit)
        fun onUpdateVoucherArea(voucherState: VoucherState?)
        fun onCustomerCardStateUpdated(state: CustomerCardState?, card: CustomerCard?)
        fun onReservationConfirmed(tickets: Tickets)
        fun onErrorConfirmReservation(t: Throwable)
        fun onErrorRetrieveCart(t: Throwable)
        fun onReservationUpdated(reservation: Reservation)
        fun onReservationTimeoutUpdated()
        fun onPrivacyAndTermsObtained(privacyUrl: String?, termsUrl: String?)
        fun onMovieInfoObtained(info: MovieInfo)
        fun onPriceSeatDetailsDelivered(details: PriceSeatDetails)
        fun onAvailabilityDelivered(availability: Availability?)
        fun onRequestClearVoucher()
        fun onError(error: Throwable)
    }

    interface Presenter : com.bravenix.pmkino3.models.mvp.Presenter<View> {
        /**
         * The other requests carry no reservation of their own, so they work with the one given
         * here.
         */
        fun requestSetup(reservation: Reservation, resources: Resources)
        fun requestFinish()
        fun requestRetrieveCartTicket(strRedirectUrl: String?, strNotifyUrl: String?, strCartId: String?)
        fun requestRetrieveCartDeposit(strRedirectUrl: String?, strNotifyUrl: String?, strCartId: String?)
        fun requestVoucher(voucherId: String)
        fun requestClearVoucher()
        fun requestSelectCustomerCard()
        fun requestUnselectCustomerCard()
        fun requestConfirmReservation()
        fun requestPay()
    }
}
