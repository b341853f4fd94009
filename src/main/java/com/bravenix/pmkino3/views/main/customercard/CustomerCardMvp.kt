/*
 * Defines the contract between the customer card screen and its presenter. The presenter is asked
 * to set up, open a deposit dialog and retrieve a cart, and it answers through the view's update
 * call and its notification and deposit callbacks. The view renders one State, a fixed combination
 * of visibility flags, together with optional Data holding the card id, points, balance and
 * history.
 */
package com.bravenix.pmkino3.views.main.customercard

import android.app.Dialog

import com.bravenix.pmkino3.models.Cart
import com.bravenix.pmkino3.models.CustomerCardHistory
import com.bravenix.pmkino3.models.mvp.MvpView

interface CustomerCardMvp {
    interface View : MvpView {
        fun onShowDepositDialog(dialog: Dialog)

        fun onRedirectToPayment(cart: Cart)

        /**
         * Data is nullable so that states with no card details can be sent without it.
         */
        fun update(state: State, data: Data?)

        // Notifications
        fun onErrorShowDepositDialog()

        fun onSetupFailed()

        fun onErrorNetworkRequired()

        fun onLoginRequired()

        fun onShowUnconfirmedDialog()

        fun onNoAccountFound()

        // Deposit
        fun onDepositCustomerCardSuccess(amount: Float?)

        fun onDepositCustomerCardFailed()

        data class Data(
            val cardId: String,
            val points: Long,
            val balance: Float,
            val history: List<CustomerCardHistory>?
        )

        /**
         * The constructor is private, so the companion constants are the only State instances and
         * can be compared by identity. INITIALIZING and LOADING carry the same flags but are
         * distinct objects, as are LOADING_DONE and SETUP_FAILED, where every flag is false.
         */
        open class State private constructor(
            val showLayout: Boolean = false,
            val showHistory: Boolean = false,
            val showButtonAttach: Boolean = false,
            val showButtonDeposit: Boolean = false,
            val showStatusText: Boolean = false,
            val showLoading: Boolean = false
        ) {

            companion object {
                val INITIALIZING = State(showLoading = true)
                val LOADING = State(showLoading = true)
                val LOADING_DONE = State()
                val USER_IS_GUEST = State(showStatusText = true)
                val NETWORK_REQUIRED = State(showStatusText = true)
                val USER_IS_UNCONFIRMED = State(showStatusText = true)
                val NOT_ATTACHED = State(showButtonAttach = true, showStatusText = true)
                val ATTACHED_TO_ACCOUNT =
                    State(showLayout = true, showHistory = true, showButtonDeposit = true)
                /**
                 * Points-only variant: the card layout is shown, but there is no history and no
                 * deposit button.
                 */
                val ATTACHED_TO_ACCOUNT_JUST_POINTS = State(showLayout = true)
                val DISABLED = State(showStatusText = true)
                val SETUP_FAILED = State()
            }
        }
    }

    interface Presenter : com.bravenix.pmkino3.models.mvp.Presenter<View> {
        fun setup()
        fun customerCardDepositDialog(context: android.content.Context)
        fun retrieveCart(token: String, redirectUrl: String, asyncRequestId: String)
    }
}
