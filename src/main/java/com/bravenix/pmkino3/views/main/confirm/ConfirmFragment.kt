/*
 * Shows the confirmation step of a seat reservation: the film, a per-seat price table, the price
 * breakdown, voucher and customer card controls, a countdown and the pay and reserve buttons. The
 * presenter drives it by pushing data through the View callbacks. Each data callback stores its
 * value in a nullable field and calls updateUI, which redraws every section from whatever has
 * arrived so far. User input (debounced voucher typing, the card checkbox, the buttons, back) goes
 * to the presenter, which answers with dialogs or a redirect to PaymentActivity. Payment results
 * come back in onActivityResult under request code 1 (tickets) or 2 (card deposit) and start a
 * cart retrieval.
 */
package com.bravenix.pmkino3.views.main.confirm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.Toast

import com.annimon.stream.Stream
import com.f2prateek.dart.InjectExtra
import com.jakewharton.rxbinding2.widget.RxTextView
import com.bravenix.pmkino3.App
import com.bravenix.pmkino3.models.Cart
import com.bravenix.pmkino3.models.CustomerCard
import com.bravenix.pmkino3.models.FeeType
import com.bravenix.pmkino3.models.FeesDeposit
import com.bravenix.pmkino3.models.Reservation
import com.bravenix.pmkino3.models.Tickets
import com.bravenix.pmkino3.ui.dialog.Dialogs
import com.bravenix.pmkino3.ui.dialog.DialogsBase
import com.bravenix.pmkino3.utils.Image
import com.bravenix.pmkino3.utils.KinoUtil
import com.bravenix.pmkino3.utils.LibraryUtil
import com.bravenix.pmkino3.utils.Strings
import com.bravenix.pmkino3.utils.Time
import com.bravenix.pmkino3.utils.Views
import com.bravenix.pmkino3.views.base.MvpFragment
import com.bravenix.pmkino3.views.main.MainActivity
import com.bravenix.pmkino3.views.payment.PaymentActivity
import com.bravenix.pmkino3.views.web.WebContentActivity
import com.bravenix.ui.PMTextView
import com.bravenix.ui.TimerView
import com.bravenix.ui.model.SimpleTimerAdapter
import com.bravenix.util.PMUtil

import de.drivein.android.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.threeten.bp.format.DateTimeFormatter

import timber.log.Timber

/**
 * Implements the ConfirmMvp.View contract, so presenter calls land here and are turned into view
 * changes, dialogs or activity starts.
 */
class ConfirmFragment : MvpFragment<ConfirmMvp.View, ConfirmMvp.Presenter>(), ConfirmMvp.View {

    /**
     * Null until the presenter delivers it; while null, updateUIAvailability hides both action
     * buttons, and both click listeners ignore taps.
     */
    private var availability: Availability? = null
    /**
     * Null until onMovieInfoObtained; while null, the title, poster and date views are left
     * untouched.
     */
    private var movieInfo: MovieInfo? = null
    /**
     * Set only after a successful ticket payment (request code 1), so that onResume stops calling
     * requestSetup and the cart retrieval can finish undisturbed.
     */
    private var paid: Boolean = false
    /**
     * Drives the price breakdown; while null, the whole prices_box is gone.
     */
    private var priceCalcInfo: PriceCalcInfo? = null
    /**
     * Rows of the seat price table; while null, the table is not rebuilt.
     */
    private var priceDetails: PriceSeatDetails? = null
    /**
     * Filled from the "reservation" extra and replaced by onReservationUpdated, so requestSetup in
     * onResume uses the latest copy.
     */
    @InjectExtra("reservation")
    lateinit var reservation: Reservation
    /**
     * Last voucher state from the presenter; null hides the voucher box.
     */
    private var voucherState: VoucherState? = null

    /**
     * Each view is looked up in the whole activity's hierarchy on first access and then cached by
     * lazy; the !! throws if the id is absent, so none of these may be touched before the activity
     * holds the layout.
     */
    val timer_view: TimerView by lazy { requireActivity().findViewById<TimerView>(R.id.timer_view)!! }
    val progress_bar: ProgressBar by lazy { requireActivity().findViewById<ProgressBar>(R.id.progress_bar)!! }
    val layout_content: ViewGroup by lazy { requireActivity().findViewById<ViewGroup>(R.id.layout_content)!! }
    val button_pay: Button by lazy { requireActivity().findViewById<Button>(R.id.button_pay)!! }
    val customercard_box: ViewGroup by lazy { requireActivity().findViewById<ViewGroup>(R.id.customercard_box)!! }
    val tv_customercard_balance: PMTextView by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_customercard_balance)!! }
    val checkbox_customercard: CheckBox by lazy { requireActivity().findViewById<CheckBox>(R.id.checkbox_customercard)!! }
    val tv_price_topay: PMTextView by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_price_topay)!! }
    val tv_voucher_value: PMTextView by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_voucher_value)!! }
    val layout_table: ViewGroup by lazy { requireActivity().findViewById<ViewGroup>(R.id.layout_table)!! }
    val tv_fee: PMTextView by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_fee)!! }
    val tv_sub_total: PMTextView by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_sub_total)!! }
    val layout_sub_total: ViewGroup by lazy { requireActivity().findViewById<ViewGroup>(R.id.layout_sub_total)!! }
    val voucher_box: ViewGroup by lazy { requireActivity().findViewById<ViewGroup>(R.id.voucher_box)!! }
    val tv_noposter_title: PMTextView by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_noposter_title)!! }
    val tv_date: PMTextView by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_date)!! }
    val iv_poster: ImageView by lazy { requireActivity().findViewById<ImageView>(R.id.iv_poster)!! }

    val tv_confirmation_explanation: PMTextView by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_confirmation_explanation)!! }
    val tv_confirmation_explanation2: PMTextView by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_confirmation_explanation2)!! }
    val tv_confirmation_explanation3: PMTextView by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_confirmation_explanation3)!! }
    val tv_confirmation_explanation4: PMTextView by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_confirmation_explanation4)!! }
    val tv_voucher_status: PMTextView by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_voucher_status)!! }
    val tv_customercard_value: PMTextView by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_customercard_value)!! }

    val button_reserve: Button by lazy { requireActivity().findViewById<Button>(R.id.button_reserve)!! }
    val layout_voucher_expand: ViewGroup by lazy { requireActivity().findViewById<ViewGroup>(R.id.layout_voucher_expand)!! }
    val et_voucher: EditText by lazy { requireActivity().findViewById<EditText>(R.id.et_voucher)!! }

    val prices_box: ViewGroup by lazy { requireActivity().findViewById<ViewGroup>(R.id.prices_box)!! }
    val tv_title: PMTextView by lazy { requireActivity().findViewById<PMTextView>(R.id.tv_title)!! }
    val layout_voucher_value: ViewGroup by lazy { requireActivity().findViewById<ViewGroup>(R.id.layout_voucher_value)!! }
    val layout_customercard_value: ViewGroup by lazy { requireActivity().findViewById<ViewGroup>(R.id.layout_customercard_value)!! }
    val v_price_divider: View by lazy { requireActivity().findViewById<View>(R.id.v_price_divider)!! }


    /**
     * Starts as an empty disposable so that disposing it in onDestroyedView works even when initUI
     * never subscribed.
     */
    private var voucherTextChangeDisposable: Disposable = Disposables.empty()

    override fun getFragmentLayoutId(): Int = R.layout.fragment_confirm

    override fun createPresenter(): ConfirmMvp.Presenter {
        return App.daggerComponent(requireContext()).confirmPresenter()
    }

    /**
     * initUI must run before updateUI so the listeners and timer adapter exist. Because every data
     * field is still null, this first updateUI hides the buttons, their explanations, the prices
     * box and the voucher box, and leaves the movie and table areas as they are.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        updateUI()
    }

    override fun onDestroyedView() {
        super.onDestroyedView()
        voucherTextChangeDisposable.dispose()//stop voucher text change events
    }

    /**
     * Runs on every resume, including the return from a card deposit, which therefore triggers a
     * fresh setup. After a ticket payment, onActivityResult runs first and sets paid, so setup is
     * skipped.
     */
    override fun onResume() {
        super.onResume()
        if (!paid)// after a completed payment the cart is retrieved instead of setting up again
            presenter!!.requestSetup(reservation, resources)
        clearVoucherFieldFocus()
    }

    /**
     * Stops the countdown while hidden; it only starts again when the presenter calls
     * onReservationTimeoutUpdated.
     */
    override fun onPause() {
        super.onPause()
        timer_view.pause()
    }

    /**
     * Returning true consumes the back key, so leaving only happens through the dialog's confirm
     * action calling requestFinish.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//back press need "are you sure you want to return?"
            Dialogs.cancelReservation(requireContext()) { presenter!!.requestFinish() }.show()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Request code 2 marks a customer card deposit; onActivityResult routes it to
     * requestRetrieveCartDeposit.
     */
    override fun onRedirectToPaymentForDeposit(cart: Cart) {
        val i = Intent(activity, PaymentActivity::class.java)
        i.putExtra("payment_cart", cart)
        startActivityForResult(i, 2)
    }

    /**
     * Request code 1 marks a ticket payment. The deadline, method, contact info and voucher from
     * the helper travel as extras next to the cart built by createCart.
     */
    override fun onRedirectToPaymentForTickets(helper: CheckoutHelper) {
        val i = Intent(activity, PaymentActivity::class.java)
        i.putExtra("payment_cart", helper.createCart())
        i.putExtra("payment_deadline", helper.paymentDeadline)
        i.putExtra("reservation_method", helper.paymentMethod)
        i.putExtra("contact_info", helper.contactInfo)
        i.putExtra("voucher_id", helper.voucher)
        startActivityForResult(i, 1)
    }

    override fun onFinishGranted() {
        requireActivity().finish()
    }

    /**
     * A failed setup cannot be recovered here, so the user is told and the presenter is asked to
     * finish.
     */
    override fun onErrorRequestSetup() {
        LibraryUtil.shortToast(timer_view.context, R.string.toast_reservationcantcomplete)
        presenter!!.requestFinish()
    }

    override fun onPriceCalcInfoObtained(priceCalcInfo: PriceCalcInfo) {
        this.priceCalcInfo = priceCalcInfo
        updateUI()
    }

    override fun onErrorRequestConfirmReservation(error: NoticeType) {
        Dialogs.notice(requireContext(), error.getString(requireContext())).show()
    }

    /**
     * The dialog hands back an untyped value, which is cast to String before it is passed to the
     * presenter's callback.
     */
    override fun onShowContactInfoDialog(successCb: (contactInfo: String) -> Unit) {
        Dialogs.contactInfo(requireContext()) { successCb(it as String) }.show()
    }

    /**
     * Each ConfirmDialogType maps to its own message resource, and successCb runs only on confirm.
     * A new enum value would make this when expression fail to compile until it gets a message.
     */
    override fun onShowConfirmDialog(type: ConfirmDialogType, successCb: () -> Unit) {
        val message = when (type) {
            ConfirmDialogType.RESERVE -> R.string.dialog_confirmres
            ConfirmDialogType.PURCHASE_WITH_VOUCHER -> R.string.dialog_confirmpurch_with_voucher
            ConfirmDialogType.PURCHASE_WITH_CUSTOMERCARD -> R.string.dialog_confirmpurch_with_customercard
        }
        Dialogs.confirm(requireContext(), { successCb() }, R.string.dialog_confirm_title, message).show()
    }

    /**
     * Uses the customer card deposit label for the confirm button, so confirming runs successCb
     * (the presenter's deposit path) rather than just closing.
     */
    override fun onRequestSelectCustomerCardNotPossible(noticeType: NoticeType, successCb: () -> Unit) {
        Dialogs.confirm(requireContext(), { successCb() }, R.string.dialog_notice_title, noticeType.getString(requireContext()), R.string.button_customercard_deposit)
    }

    override fun onRequestUnSelectCustomerCardNotPossible(noticeType: NoticeType) {
        Dialogs.notice(requireContext(), noticeType.getString(requireContext())).show()
    }

    override fun onNotifyUser(noticeType: NoticeType) {
        Dialogs.notice(requireContext(), noticeType.getString(requireContext())).show()
    }

    /**
     * The amount is formatted as currency with the fragment's locale before it is put into the
     * success text.
     */
    override fun onCustomerCardDepositSuccess(amount: Float) {
        Dialogs.notice(requireContext(), getString(R.string.dialog_customercard_deposit_success, KinoUtil.toCurrencyString(amount, locale))).show()
    }

    override fun onCustomerCardDepositFailed() {
        Dialogs.notice(requireContext(), R.string.dialog_customercard_deposit_failed).show()
    }

    override fun onUserNotLoggedIn() {
        Dialogs.notice(requireContext(), R.string.dialog_error_general) { presenter!!.requestFinish() }.show()
    }

    override fun onUserMailNotConfirmed() {
        Toast.makeText(context, R.string.toast_confirmation_user_mail_unconfirmed, Toast.LENGTH_LONG).show()
    }

    /**
     * The dialog returns the chosen amount untyped, and it is cast to Float for the presenter.
     */
    override fun onShowDepositDialog(feesDeposit: FeesDeposit, successCb: (selectedAmount: Float) -> Unit) {
        Dialogs.depositIntoCustomerCard(requireContext(), feesDeposit, { successCb(it as Float) }, null).show()
    }

    /**
     * Dims the content to half opacity and marks it disabled until hideLoading restores alpha 1
     * and enabled.
     */
    override fun showLoading() {
        progress_bar.visibility = View.VISIBLE
        layout_content.alpha = 0.5f
        layout_content.isEnabled = false
    }

    override fun hideLoading() {
        progress_bar.visibility = View.GONE
        layout_content.alpha = 1f
        layout_content.isEnabled = true
    }

    /**
     * Null is a valid state here and makes updateUIVoucher hide the voucher box.
     */
    override fun onUpdateVoucherArea(voucherState: VoucherState?) {
        this.voucherState = voucherState
        updateUI()
    }

    /**
     * A null state hides the whole card box. With a state but no card, the balance line is hidden,
     * but the checkbox and box visibility still follow the state. This is where isChecked is
     * overwritten by state.checked, whatever the user tapped.
     */
    override fun onCustomerCardStateUpdated(state: CustomerCardState?, card: CustomerCard?) {
        if (state != null) {
            if (card != null)
                tv_customercard_balance.text = getString(R.string.tv_customercard_balance, KinoUtil.toCurrencyString(card.balance, locale))
            Views.setVisibleOrGoneIf(tv_customercard_balance, card != null)
            checkbox_customercard.isChecked = state.checked

            Views.setVisibleOrGoneIf(customercard_box, state.showLayout)
        } else
            customercard_box.visibility = View.GONE
    }

    /**
     * CLEAR_TOP brings an existing MainActivity to the front and drops the activities above it,
     * which ends this confirmation screen; the tickets travel in the "purchases" extra as an
     * ArrayList.
     */
    override fun onReservationConfirmed(tickets: Tickets) {
        val i = Intent(context, MainActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        i.putExtra("purchases", ArrayList(Stream.of(tickets).toList()))
        startActivity(i)
    }

    override fun onErrorConfirmReservation(t: Throwable) {
        DialogsBase.message(requireContext(), R.string.dialog_confirmres_error_title, R.string.toast_reservationcantcomplete).show()
    }

    /**
     * The error is logged and the screen is closed, because without the cart nothing further can
     * be shown.
     */
    override fun onErrorRetrieveCart(t: Throwable) {
        LibraryUtil.longToast(context, R.string.dialog_retrievecart_error)
        Timber.e(t)
        presenter!!.requestFinish()
    }

    override fun onReservationUpdated(reservation: Reservation) {
        this.reservation = reservation
    }

    /**
     * Restarts the countdown from now. For example, if the integer resource held 600, the goal
     * becomes ten minutes ahead, and onTimerExpired fires when it is reached.
     */
    override fun onReservationTimeoutUpdated() {
        timer_view.pause()
        timer_view.setGoal(Time.zonedDateTimeNow().plusSeconds(resources.getInteger(R.integer.confirmation_locktime_display_seconds).toLong()))
        timer_view.start()
    }

    /**
     * A null URL leaves its phrase as plain text with no link.
     */
    override fun onPrivacyAndTermsObtained(privacyUrl: String?, termsUrl: String?) {
        val termsClick = if (termsUrl != null) object : ClickableSpan() {
            override fun onClick(widget: View) {
                val i = Intent(context, WebContentActivity::class.java)
                i.putExtra("web_url", termsUrl)
                startActivity(i)
            }
        } else null

        val privacyClick = if (privacyUrl != null) object : ClickableSpan() {
            override fun onClick(widget: View) {
                val i = Intent(context, WebContentActivity::class.java)
                i.putExtra("web_url", privacyUrl)
                startActivity(i)
            }
        } else null

        // The sentence is built as start, terms, middle, privacy, end. Each span covers only the
        // segment just appended: if the builder held 20 chars and the terms text is 5, after
        // appending the length is 25 and the span is 20..25.
        val sb = SpannableStringBuilder()
        sb.append(getString(R.string.tv_confirm_fragment_privacy_start))

        run {
            val text = getString(R.string.tv_confirm_fragment_privacy_terms)
            sb.append(text)
            if (termsClick != null)
                sb.setSpan(termsClick, sb.length - text.length, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        sb.append(getString(R.string.tv_confirm_fragment_privacy_middle))

        run {
            val text = getString(R.string.tv_confirm_fragment_privacy_privacy)
            sb.append(text)

            if (privacyClick != null)
                sb.setSpan(privacyClick, sb.length - text.length, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        sb.append(getString(R.string.tv_confirm_fragment_privacy_end))


        tv_confirmation_explanation4.text = sb
        // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
        tv_confirmation_explanation4.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onMovieInfoObtained(info: MovieInfo) {
        this.movieInfo = info
        updateUI()
    }

    override fun onPriceSeatDetailsDelivered(details: PriceSeatDetails) {
        this.priceDetails = details
        updateUI()
    }

    override fun onAvailabilityDelivered(availability: Availability?) {
        this.availability = availability
        updateUI()
    }

    override fun onRequestClearVoucher() {
        clearVoucherFieldFocus()
    }

    /**
     * A result without an intent is ignored even when it is RESULT_OK, and so is any non-OK
     * result, which leaves the screen as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data == null)
            return

        if (requestCode == 1) {
            Timber.d("Returned from PAYMENT. result=%d, data=%s", resultCode, data)

            if (resultCode == Activity.RESULT_OK) {
                // Must be set here, before onResume runs, so that requestSetup does not start over
                // while the cart is being retrieved.
                paid = true
                val paymentToken = data.getStringExtra("payment_token")
                val paymentRequestId = data.getStringExtra("payment_request_id")
                val paymentRedirectUrl = data.getStringExtra("payment_redirecturl")
                // The reservation countdown is paused, so an expiry cannot finish the screen
                // during ticket retrieval.
                timer_view.pause()
                showLoading()
                presenter!!.requestRetrieveCartTicket(paymentToken, paymentRedirectUrl, paymentRequestId)
            }
        } else if (requestCode == 2) {
            Timber.d("Returned from PAYMENT. result=%d, data=%s", resultCode, data)

            // Unlike the ticket path, paid stays false and the timer keeps running, so onResume
            // will set up the reservation again after the deposit.
            if (resultCode == Activity.RESULT_OK) {
                val paymentToken = data.getStringExtra("payment_token")
                val paymentRequestId = data.getStringExtra("payment_request_id")
                val paymentRedirectUrl = data.getStringExtra("payment_redirecturl")
                showLoading()
                presenter!!.requestRetrieveCartDeposit(paymentToken, paymentRedirectUrl, paymentRequestId)
            }
        }
    }

    private fun initUI() {
        // skipInitialValue stops the field's starting text from firing. The debounce waits one
        // second of quiet on the io scheduler, then results move to the main thread. For example,
        // typing "AB" and pausing sends one requestVoucher("AB"), and emptying the field sends
        // requestClearVoucher. An error is only logged, and Rx then ends the subscription, so
        // later typing is no longer seen.
        voucherTextChangeDisposable = RxTextView.textChanges(et_voucher).skipInitialValue()
                .debounce(1, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ text ->
                    if (!TextUtils.isEmpty(text))
                        presenter!!.requestVoucher(text.toString())
                    else
                        presenter!!.requestClearVoucher()
                }) { e -> Timber.e(e) }//subscribe to this so that it calls view method when user completes typing

        // The adapter measures remaining time against Time.zonedDateTimeNow and shows two-digit
        // minutes and seconds; reaching the goal calls onTimerExpired.
        timer_view.setAdapter(SimpleTimerAdapter.Builder({ Time.zonedDateTimeNow() })
                .showMinutes(R.id.timer_minutes).showSeconds(R.id.timer_seconds)
                .displayMinutesDigits(2).displaySecondsDigits(2)
                .addOnFinishListener { onTimerExpired() }.build())

        // The click listener reads isChecked after the tap has toggled it, so checked means the
        // user wants the card.
        checkbox_customercard.setOnClickListener {
            if (checkbox_customercard.isChecked)
                presenter!!.requestSelectCustomerCard()
            else
                presenter!!.requestUnselectCustomerCard()
        }

        //taps are ignored while the availability is not known yet
        button_reserve.setOnClickListener { _ -> if (availability != null) presenter!!.requestConfirmReservation() }

        // Same guard as the reserve button, so a tap before availability arrives does nothing.
        button_pay.setOnClickListener { _ -> if (availability != null) presenter!!.requestPay() }
    }

    /**
     * Redraws every section, even when only one field changed; each helper reads only its own
     * field, so the order does not matter for correctness.
     */
    private fun updateUI() {
        updateUIMovieInfo()
        updateUIAvailability()
        updateUISeatPriceDetails()
        updateUIPriceCalcInfo()
        updateUIVoucher()
    }

    /**
     * Expiry ends the flow the same way as a failed setup: a toast and then a finish request.
     */
    private fun onTimerExpired() {
        LibraryUtil.shortToast(timer_view.context, R.string.toast_reservationexpired)
        presenter!!.requestFinish()
    }

    private fun updateUIVoucher() {
        val voucherState = this.voucherState
        if (voucherState != null) {
            Views.setVisibleOrGoneIf(voucher_box, voucherState.showLayout)
            Views.setVisibleOrGoneIf(layout_voucher_expand, voucherState.showExpand)
            Views.setVisibleOrGoneIf(tv_voucher_status, voucherState.showStatus)

            val textRes = voucherState.statusTextRes
            // A state without a text resource clears the status text instead of keeping the old
            // one.
            val statusText = textRes?.let { getString(it) } ?: ""
            tv_voucher_status.text = statusText

            // For these three states the voucher input needs no further typing, so the keyboard is
            // hidden and focus leaves the field.
            if (voucherState == VoucherState.VALID || voucherState == VoucherState.VALUE_EMPTY || voucherState == VoucherState.COLLAPSED)
                clearVoucherFieldFocus()

        } else
            voucher_box.visibility = View.GONE
    }

    /**
     * Moving focus to layout_content makes et_voucher lose focus after the keyboard is hidden.
     */
    private fun clearVoucherFieldFocus() {
        PMUtil.hideSoftKeyboard(et_voucher)
        requireActivity().findViewById<View>(R.id.layout_content)!!.requestFocus()
    }

    private fun updateUIMovieInfo() {
        val movieInfo = this.movieInfo
        if (movieInfo != null) {
            val movieTitle = movieInfo.movieTitle()
            tv_title.text = movieTitle
            tv_noposter_title.text = movieTitle

            // moviePosterUrl returns an optional; only a present URL is loaded, and then the
            // poster and title views swap visibility.
            val moviePosterUrl = movieInfo.moviePosterUrl()//if absent then the title is shown instead of the poster
            val hasMoviePosterUrl = moviePosterUrl.isPresent
            if (hasMoviePosterUrl)
                Image.load(moviePosterUrl.get()).into(iv_poster)

            Views.setVisibleOrGoneIf(tv_noposter_title, !hasMoviePosterUrl)
            Views.setVisibleOrGoneIf(iv_poster, hasMoviePosterUrl)

            // The date pattern comes from a string resource, so the shown format depends on the
            // app's translations.
            val fmt = DateTimeFormatter.ofPattern(getString(R.string.global_format_date_and_time))
            tv_date.text = fmt.format(movieInfo.performanceStart())
        }
    }

    private fun updateUIAvailability() {
        val res = resources
        val availability = availability
        if (availability != null) {
            // The first matching case wins. For example, an availability that is both
            // guest-buy-only and some-seats-buy-only shows only the guest text. No match gives an
            // empty string, which hides explanation3 below.
            val availabilityExplanation = when {
                availability.isGuestBuyOnly -> res.getString(R.string.tv_confirmation_guest_can_buy_only)
                availability.purchaseOnly() -> res.getString(R.string.tv_confirmation_nores_expl)
                availability.reservationOnly() -> res.getString(R.string.tv_confirmation_nobuy_expl)
                availability.isSomeSeatsBuyOnly -> res.getString(R.string.tv_confirmation_somebuyonly_expl)
                availability.isResLimitExceeded -> res.getString(R.string.tv_confirmation_res_limit_exceeded_expl)
                else -> ""
            }
            tv_confirmation_explanation3.text = availabilityExplanation

            // Pay and its explanation depend on purchaseEnabled, and reserve and its explanation
            // on reservationEnabled, so either button can be missing.
            Views.setVisibleOrGoneIf(button_pay, availability.purchaseEnabled())//depending on the case it is possible that pay button is not available
            Views.setVisibleOrGoneIf(button_reserve, availability.reservationEnabled())
            Views.setVisibleOrGoneIf(tv_confirmation_explanation, availability.purchaseEnabled())
            Views.setVisibleOrGoneIf(tv_confirmation_explanation2, availability.reservationEnabled())
            Views.setVisibleOrGoneIf(tv_confirmation_explanation3, !TextUtils.isEmpty(availabilityExplanation))
        } else {
            button_pay.visibility = View.GONE
            button_reserve.visibility = View.GONE
            tv_confirmation_explanation.visibility = View.GONE
            tv_confirmation_explanation2.visibility = View.GONE
            tv_confirmation_explanation3.visibility = View.GONE
        }
    }

    private fun updateUIPriceCalcInfo() {
        val res = resources
        val priceInfo = priceCalcInfo
        if (priceInfo != null) {
            // Each row gets its text only when it is to be shown, but its visibility is set on
            // every update, so a hidden row may keep stale text.
            if (priceInfo.isShowSubTotal) {
                tv_sub_total.text = KinoUtil.toCurrencyString(priceInfo.subTotal, locale)
            }
            Views.setVisibleOrGoneIf(layout_sub_total, priceInfo.isShowSubTotal)
            if (priceInfo.isShowFee) {
                // A negative fee type shows a fixed text instead of an amount; any other type
                // shows the formatted fee.
                if (priceInfo.feeType === FeeType.FEE_NEGATIVE) tv_fee.text = res.getString(R.string.tv_fee_negativ) else tv_fee.text = res.getString(R.string.tv_fee_format, KinoUtil.toCurrencyString(priceInfo.fee, locale))
            }
            Views.setVisibleOrGoneIf(tv_fee, priceInfo.isShowFee)
            // The voucher and customer card lines show the amount with a leading minus sign,
            // because they are deducted from the total.
            if (priceInfo.isShowVoucher) {
                tv_voucher_value.text = "-" + KinoUtil.toCurrencyString(priceInfo.voucher, locale)
            }
            Views.setVisibleOrGoneIf(layout_voucher_value, priceInfo.isShowVoucher)

            if (priceInfo.isShowCustomerCardDiscount) {
                tv_customercard_value.text = "-" + KinoUtil.toCurrencyString(priceInfo.customerCardDiscount, locale)
            }
            Views.setVisibleOrGoneIf(layout_customercard_value, priceInfo.isShowCustomerCardDiscount)

            Views.setVisibleOrGoneIf(v_price_divider, priceInfo.isShowDivider)
            tv_price_topay.text = KinoUtil.toCurrencyString(priceInfo.total, locale)

            val pt1 = res.getString(R.string.tv_confirmation_explanation_pt1)
            // The fee sentence is added only when the fee is shown and its type is FEE_POSITIVE;
            // otherwise pt2 is empty.
            val pt2:String = if (priceInfo.isShowFee && priceInfo.feeType === FeeType.FEE_POSITIVE) res.getString(R.string.tv_confirmation_explanation_withfee, KinoUtil.toCurrencyString(priceInfo.fee, locale)) else ""
            tv_confirmation_explanation.text = Strings.format("{} {}", pt1, pt2)

            prices_box.visibility = View.VISIBLE
        } else {
            prices_box.visibility = View.GONE
        }
    }

    /**
     * Null details leave the current table in place. Otherwise every row is removed first, so
     * repeated updates do not stack duplicate rows.
     */
    private fun updateUISeatPriceDetails() {
        val details = priceDetails
        if (details != null) {
            layout_table.removeAllViews()//the table is rebuilt on every update

            val context = context
            val hpadding = resources.getDimensionPixelSize(R.dimen.price_group_table_row_hpadding)
            val vpadding = resources.getDimensionPixelSize(R.dimen.price_group_table_row_vpadding)
            val rowBgColors = intArrayOf(PMUtil.support23getColor(context, R.color.transparent), PMUtil.support23getColor(context, R.color.transparent))
            val textColor = PMUtil.support23getColor(context, R.color.text)

            val size = details.size()
            // Builds one TableRow per item with three cells: the count as "Nx", the name, and the
            // price formatted with the fragment's locale.
            for (i in 0 until size) {
                val item = details.get(i)
                val row = TableRow(context)
                row.weightSum = 4f
                row.setPadding(hpadding, vpadding, hpadding, vpadding)
                // i % 2 picks between the two entries of rowBgColors, so rows alternate 0, 1, 0,
                // 1.
                row.setBackgroundColor(rowBgColors[i % 2])

                run {
                    val count = Views.textView(context, Strings.format("{}x", item.count), textColor, "fonts/Roboto-Light.ttf")
                    row.addView(count, Views.tableRowLayoutParams(2, 1, Gravity.START))
                }

                run {
                    val label = Views.textView(context, item.name, textColor, "fonts/Roboto-Light.ttf")
                    row.addView(label, Views.tableRowLayoutParams(0, 2, Gravity.START))
                }

                run {
                    val price = Views.textView(context, KinoUtil.toCurrencyString(item.price, locale), textColor, "fonts/Roboto-Light.ttf")
                    row.addView(price, Views.tableRowLayoutParams(3, 1, Gravity.END))
                }
                layout_table.addView(row, TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT))
            }
        }
    }
}
