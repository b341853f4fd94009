/*
 * Shows a customer card screen with its status, card id, points, balance and history, plus buttons
 * to attach a card or deposit money. The presenter drives the screen by calling update with a
 * State and optional Data. Pull-to-refresh, retries from dialogs and successful attach or deposit
 * all call presenter.setup again. A deposit goes through PaymentActivity, and onActivityResult
 * stores the result in paymentResponse. The next onResume then hands it to presenter.retrieveCart
 * instead of doing a fresh setup.
 */
package com.bravenix.pmkino3.views.main.customercard

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.OnClick
import com.bravenix.pmkino3.models.Cart
import com.bravenix.pmkino3.ui.dialog.Dialogs
import com.bravenix.pmkino3.ui.dialog.DialogsBase
import com.bravenix.pmkino3.utils.KinoUtil
import com.bravenix.pmkino3.utils.LibraryUtil
import com.bravenix.pmkino3.utils.Views
import com.bravenix.pmkino3.views.base.MvpFragment
import com.bravenix.pmkino3.views.payment.PaymentActivity
import com.bravenix.ui.PMButton
import com.bravenix.ui.PMTextView
import com.bravenix.ui.Rv
import de.drivein.android.R
import timber.log.Timber

class CustomerCardFragment : MvpFragment<CustomerCardMvp.View, CustomerCardMvp.Presenter>(), CustomerCardMvp.View {

    /**
     * Holds the three extras read in onActivityResult, with missing ones stored as empty strings.
     * retrieveCart takes them in a different order: token, redirectUrl, asyncRequestId.
     */
    data class PaymentResponse(val token: String, val asyncRequestId: String, val redirectUrl: String)

    /**
     * Each view is looked up through the host activity's view tree on first access, and that
     * reference is kept for the fragment's lifetime.
     */
    private val rvCustomercard by lazy { requireActivity().findViewById<Rv>(R.id.rv_customercard) }
    private val tvCustomercardId by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_customercard_id) }
    private val tvCustomercardEmptyList by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_customercard_empty_list) }
    private val tvCustomercardPoints by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_customercard_points) }
    private val tvCustomercardStatus by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_customercard_status) }
    private val tvCustomercardBalance by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_customercard_balance) }
    private val buttonCustomercardDeposit by lazy { requireActivity().findViewById<PMButton>(R.id.button_customercard_deposit) }
    private val buttonCustomercardAttach by lazy { requireActivity().findViewById<Button>(R.id.button_customercard_attach) }

    private val lContent by lazy { requireActivity().findViewById<ViewGroup>(R.id.l_content) }
    private val lCustomercardHistory by lazy { requireActivity().findViewById<ViewGroup>(R.id.l_customercard_history) }

    private val swipeLayoutCustomercard by lazy { requireActivity().findViewById<SwipeRefreshLayout>(R.id.swipe_layout_customercard) }

    private val customerCardProgressBar by lazy { requireActivity().findViewById<ProgressBar>(R.id.customer_card_progress_bar) }

    /**
     * Request code sent with startActivityForResult in onRedirectToPayment and matched in
     * onActivityResult. Results carrying any other code are ignored here.
     */
    private val rcPayment = 1

    // Filled when the payment screen returns; consumed on the next onResume.
    private var paymentResponse : PaymentResponse? = null

    /**
     * Created on first access in onViewCreated, using the locale supplied by the base class.
     */
    private val adapter by lazy { RvCustomerCardAdapter(locale) }

    override fun createPresenter(): CustomerCardMvp.Presenter {
        return CustomerCardPresenter()
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_customercard
    }

    override fun onErrorShowDepositDialog() {
        context?.let { LibraryUtil.longToast(it, R.string.toast_customercard_deposit_dialog_failed) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rvCustomercard.setEmptyView(tvCustomercardEmptyList)
        rvCustomercard.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvCustomercard.adapter = adapter

        // The color array is spread into the vararg parameter, so every entry becomes a step in
        // the spinner's color cycle.
        val progress = resources.getIntArray(R.array.progress_colors)
        swipeLayoutCustomercard.setColorSchemeColors(*progress)
        swipeLayoutCustomercard.setOnRefreshListener {
            // The spinner is stopped straight away, and setup reloads the whole screen.
            swipeLayoutCustomercard.isRefreshing = false
            presenter.setup()
        }
        swipeLayoutCustomercard.setDistanceToTriggerSync(
                resources.getDimensionPixelSize(R.dimen.swiperefresh_distance))

    }

    /**
     * Visibility of the content, progress bar, status text and buttons comes only from the state's
     * flags. The card details are touched only when data is non-null.
     */
    override fun update(state: CustomerCardMvp.View.State, data: CustomerCardMvp.View.Data?) {
        Views.setVisibleOrGoneIf(lContent, state.showLayout)
        Views.setVisibleOrGoneIf(customerCardProgressBar, state.showLoading)

        // Only five states map to a status string. Any other state, such as LOADING, leaves the
        // previously set text in place, and showStatusText still decides whether it is visible.
        val textId = when (state) {
            CustomerCardMvp.View.State.NOT_ATTACHED -> R.string.tv_customercard_status_notattached
            CustomerCardMvp.View.State.USER_IS_GUEST -> R.string.tv_customercard_status_userisguest
            CustomerCardMvp.View.State.USER_IS_UNCONFIRMED -> R.string.tv_customercard_status_userisunconfirmed
            CustomerCardMvp.View.State.DISABLED -> R.string.tv_customercard_status_disabled
            CustomerCardMvp.View.State.NETWORK_REQUIRED -> R.string.tv_customercard_status_networkrequired

            else -> null
        }

        textId?.let {
            tvCustomercardStatus.text = getString(textId)
        }

        Views.setVisibleOrGoneIf(tvCustomercardStatus, state.showStatusText)
        Views.setVisibleOrGoneIf(buttonCustomercardDeposit, state.showButtonDeposit)
        Views.setVisibleOrGoneIf(buttonCustomercardAttach, state.showButtonAttach)

        // Calls without data leave the id, points, balance and history views as they were. These
        // come from showLoading, hideLoading, onSetupFailed and the INITIALIZING update in
        // onResume.
        data?.let {
            var showId = false
            var showPoints = false
            var showBalance = false

            if (state == CustomerCardMvp.View.State.ATTACHED_TO_ACCOUNT) {
                tvCustomercardId.text = getString(R.string.tv_customercard_id, data.cardId)

                showId = true

                // A value below zero marks a figure as unavailable. For example, points 0 is
                // shown, but points -1 keeps the points view hidden.
                if (data.points > -1) {
                    tvCustomercardPoints.text = getString(R.string.tv_customercard_points, data.points)
                    showPoints = true
                }

                if (data.balance > -1) {
                    tvCustomercardBalance.text = KinoUtil.toCurrencyString(data.balance, locale)
                    showBalance = true
                }

            } else if (state == CustomerCardMvp.View.State.ATTACHED_TO_ACCOUNT_JUST_POINTS) {
                tvCustomercardId.text = getString(R.string.tv_customercard_id, data.cardId)
                tvCustomercardPoints.text = getString(R.string.tv_customercard_points, data.points)

                showId = true
                showPoints = true
            }

            Views.setVisibleOrGoneIf(tvCustomercardId, showId)
            Views.setVisibleOrGoneIf(tvCustomercardPoints, showPoints)
            Views.setVisibleOrGoneIf(tvCustomercardBalance, showBalance)

            // A null history keeps the adapter's old items, but the section is hidden by the next
            // line.
            data.history?.let { adapter.setItems(it) }

            Views.setVisibleOrGoneIf(lCustomercardHistory, state.showHistory && data.history != null)
        }

    }

    override fun onResume() {
        super.onResume()

        // Copied to a local so the mutable property can be checked and used as one value.
        val response = paymentResponse

        if (response == null) {
            // Without a pending payment result, the screen is put into INITIALIZING and fully
            // reloaded.
            update(CustomerCardMvp.View.State.INITIALIZING, null)

            presenter.setup()
        } else {
            response?.let {
                presenter.retrieveCart(it.token, it.redirectUrl, it.asyncRequestId)
            }

            // Cleared so that later resumes fall back to a normal setup. After a payment return,
            // this resume skips both the INITIALIZING update and setup.
            paymentResponse = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == rcPayment) {
            Timber.d("Returned from PAYMENT. result=%d, data=%s", resultCode, data)

            // A cancelled or failed payment, or one with no Intent, leaves paymentResponse null.
            // The following onResume then just reloads.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val paymentToken = data.getStringExtra("payment_token") ?: ""
                val paymentRequestId = data.getStringExtra("payment_request_id") ?: ""
                val redirectUrl = data.getStringExtra("payment_redirecturl") ?: ""

                paymentResponse = PaymentResponse(paymentToken, paymentRequestId, redirectUrl)
            }
        }
    }

    override fun onRedirectToPayment(cart: Cart) {
        val intent = Intent(activity, PaymentActivity::class.java)
        // putExtra only accepts a Cart here because Cart is Parcelable or Serializable.
        intent.putExtra("payment_cart", cart)
        startActivityForResult(intent, rcPayment)
    }

    override fun onNoAccountFound() {
        finish()
    }

    override fun onShowUnconfirmedDialog() {
        context?.let { Dialogs.accountNotVerified(it, R.string.dialog_account_notverified_customercard_text).show() }
    }

    override fun onErrorNetworkRequired() {
        context?.let { Dialogs.networkRequired(it) { activity?.finish() }.show() }
    }

    /**
     * Callback from the attach dialog; after a successful attach the card state is reloaded.
     */
    fun onAddCustomerCardSuccess() {
        presenter.setup()
    }

    @OnClick(R.id.button_customercard_attach)
    internal fun attachCustomerCard() {
        // Bound through the butterknife click annotation. The dialog reports success back through
        // onAddCustomerCardSuccess.
        context?.let { Dialogs.attachCustomerCard(it) { onAddCustomerCardSuccess() }.show() }
    }

    /**
     * Every successful deposit reloads the card state, whatever amount is passed.
     */
    override fun onDepositCustomerCardSuccess(amount: Float?) {
        presenter.setup()
    }

    @OnClick(R.id.button_customercard_deposit)
    internal fun depositIntoCustomerCard() {
        // The presenter builds the dialog and returns it through onShowDepositDialog, or reports
        // failure through onErrorShowDepositDialog.
        context?.let { presenter?.customerCardDepositDialog(it) }
    }

    override fun onShowDepositDialog(dialog: Dialog) {
        dialog.show()
    }

    override fun onDepositCustomerCardFailed() {
        context?.let {
            // Dismissing the notice triggers a reload, so the balance shown matches the server
            // after a failed deposit.
            Dialogs.notice(it, R.string.dialog_customercard_deposit_failed) { presenter.setup() }.show()
        }
    }

    override fun onSetupFailed() {
        // The layout is hidden before the dialog appears. The dialog then offers either a retry
        // through setup or closing the screen.
        update(CustomerCardMvp.View.State.SETUP_FAILED, null)

        context?.let {
            DialogsBase.errorViewSetup(
                    it, { presenter.setup() }, { finish() }
            ).show()
        }
    }

    override fun onLoginRequired() {
        context?.let {
            // On success the login dialog runs setup again; otherwise it closes the screen.
            Dialogs.login(it, { this.presenter.setup() }, { this.finish() }).show()
        }
    }

    override fun showLoading() {
        // Loading is shown through update's state flags, not by a separate widget call. Data is
        // null, so the card details keep their current contents.
        update(CustomerCardMvp.View.State.LOADING, null)
    }

    override fun hideLoading() {
        update(CustomerCardMvp.View.State.LOADING_DONE, null)
    }

    override fun onFinish() {
        super.onFinish()

        // After the base class handles onFinish, the hosting activity is closed too.
        activity?.finish()
    }

}
