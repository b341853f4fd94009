/*
 * Runs the order confirmation screen for a seat reservation. It loads the logged-in user, an
 * optional customer card and the performance, keeps the reservation current on the server, and
 * decides whether a voucher, the customer card or a plain payment applies. Setup queues
 * Completables that run one after another and then redraw the view. Voucher and card actions
 * change shared state, recompute each state from the other, and push prices and availability
 * again. Checkout either redirects to external payment or posts the cart directly, then builds a
 * Tickets record, stores it and hands it to the view.
 */
package com.bravenix.pmkino3.views.main.confirm

import android.content.res.Resources
import android.text.TextUtils
import com.annimon.stream.Optional
import com.bravenix.pmkino3.AppComponent
import com.bravenix.pmkino3.controllers.auth.AuthManager
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider
import com.bravenix.pmkino3.controllers.feature.FeatureManager
import com.bravenix.pmkino3.controllers.network.api.ApiManager
import com.bravenix.pmkino3.controllers.storage.Storage
import com.bravenix.pmkino3.models.Cart
import com.bravenix.pmkino3.models.CartItemType
import com.bravenix.pmkino3.models.CartType
import com.bravenix.pmkino3.models.CustomerCard
import com.bravenix.pmkino3.models.FeeType
import com.bravenix.pmkino3.models.FeesDeposit
import com.bravenix.pmkino3.models.PriceGroup
import com.bravenix.pmkino3.models.PriceInfo
import com.bravenix.pmkino3.models.Reservation
import com.bravenix.pmkino3.models.Seat
import com.bravenix.pmkino3.models.SeatType
import com.bravenix.pmkino3.models.SinglePerformance
import com.bravenix.pmkino3.models.Tickets
import com.bravenix.pmkino3.models.Tuple
import com.bravenix.pmkino3.models.User
import com.bravenix.pmkino3.models.Voucher
import com.bravenix.pmkino3.models.api.CartItem
import com.bravenix.pmkino3.models.api.RetrieveCart
import com.bravenix.pmkino3.models.exception.ApiException
import com.bravenix.pmkino3.models.mvp.AppPresenter
import com.bravenix.pmkino3.utils.KinoUtil
import com.bravenix.pmkino3.utils.Time
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import kotlin.math.abs

class ConfirmPresenter(
    private val apiManager: ApiManager,
    private val cinemaInfoProvider: CinemaInfoProvider,
    private val authManager: AuthManager,
    private val storage: Storage,
    private val featureManager: FeatureManager
) : AppPresenter<ConfirmMvp.View>(), ConfirmMvp.Presenter {
    /**
     * Every Rx request is added here so onDetached can cancel it. clear() leaves the container
     * usable for later requests.
     */
    private val subscriptions = CompositeDisposable()

    /**
     * Set by init on the first requestSetup. Most methods below dereference it with !!, so setup
     * has to run before any other request.
     */
    private var reservation: Reservation? = null
    /**
     * Assigned in init only when a user is logged in. updateUI checks isInitialized, but the
     * price, availability and ticket helpers read it directly.
     */
    private lateinit var user: User
    private var performance: SinglePerformance? = null
    /**
     * A null card makes determineCustomerCardState return NO_CUSTOMER_CARD.
     */
    private var customerCard: CustomerCard? = null
    /**
     * Stays null until the first updateCustomerCardState call.
     */
    private var customerCardState: CustomerCardState? = null
    /**
     * Copied from the cinema modules in init. When false, the card state is always NOT_SUPPORTED.
     */
    private var customerCardEnabled = false
    private var voucher: Voucher? = null
    private var voucherState: VoucherState? = null
    /**
     * Copied from the cinema modules in init. When false, the voucher state is always
     * NOT_SUPPORTED.
     */
    private var voucherEnabled = false
    /**
     * Rebuilt by notifyAvailabilityObtained. It stays null until the performance has loaded, and
     * requestConfirmReservation dereferences it.
     */
    private var availability: Availability? = null

    /**
     * Makes init run only on the first requestSetup. Later calls only queue a reservation update.
     */
    private var initialized = false

    override fun onCreateComponent(component: AppComponent) {
        super.onCreateComponent(component)
    }

    override fun onDetached() {
        super.onDetached()
        // Cancels pending requests, so no callback reaches a view that is no longer attached.
        subscriptions.clear()
    }

    /**
     * The first call queues the card and performance loads, and every call queues a reservation
     * update. executeTasks starts them asynchronously, so updateUI(false) first draws whatever
     * state already exists. When all tasks succeed, updateUI(true) runs again with the loaded
     * data.
     */
    override fun requestSetup(reservation: Reservation, resources: Resources) {
        val tasks = LinkedList<Completable>()
        if (!initialized) {
            init(tasks, reservation)
        }
        // Completable.concat keeps list order, so the reservation update runs after the user, card
        // and performance loads.
        tasks.add(createReservationUpdateCompletable())
        executeTasks(tasks, resources)
        updateUI(resources, false)
        // Set even when init returned early for a missing user, so that path is never retried by a
        // later requestSetup.
        initialized = true
    }

    /**
     * Only the UNSELECTED state can move to SELECTED. After that the voucher state and prices are
     * recomputed. In any other state the view gets a notice and a callback that opens the deposit
     * dialog.
     */
    override fun requestSelectCustomerCard() {
        //Card selected
        if (customerCardState == CustomerCardState.UNSELECTED) {
            // With forced defaulting to true, the new state is always stored and pushed, so this
            // condition holds.
            if (updateCustomerCardState(CustomerCardState.SELECTED)) {
                val currentVoucherState = determineVoucherState()
                updateVoucherState(currentVoucherState)
                updatePricesAndAvailability()
            }
            //Deposit dialog prompt
        } else {
            // INSUFFICIENT_AMOUNT gives its own notice, and NOT_POSSIBLE_VOUCHER_ACTIVE gives
            // RESERVE_VOUCHER_ACTIVE. States such as SELECTED, NO_CUSTOMER_CARD or NOT_SUPPORTED
            // give ACTION_FAILED.
            val type =
                if (customerCardState == CustomerCardState.INSUFFICIENT_AMOUNT) NoticeType.CUSTOMER_CARD_INSUFFICIENT_AMOUNT
                else if (customerCardState == CustomerCardState.NOT_POSSIBLE_VOUCHER_ACTIVE) NoticeType.RESERVE_VOUCHER_ACTIVE
                else NoticeType.ACTION_FAILED
            // Re-sends the unchanged state to the view without altering it.
            updateCustomerCardState(customerCardState, true)
            getView()?.onRequestSelectCustomerCardNotPossible(type) { customerCardDepositDialog() }
        }
    }

    /**
     * Mirrors requestSelectCustomerCard: only SELECTED can move to UNSELECTED. Any other state
     * re-sends the current state and reports ACTION_FAILED.
     */
    override fun requestUnselectCustomerCard() {
        //Card unselected
        if (customerCardState == CustomerCardState.SELECTED) {
            if (updateCustomerCardState(CustomerCardState.UNSELECTED)) {
                val currentVoucherState = determineVoucherState()
                updateVoucherState(currentVoucherState)
                updatePricesAndAvailability()
            }
        } else {
            updateCustomerCardState(customerCardState, true)
            getView()?.onRequestUnSelectCustomerCardNotPossible(NoticeType.ACTION_FAILED)
        }
    }

    override fun requestVoucher(voucherId: String) {
        // Captured before the request because a valid voucher makes determineCustomerCardState
        // return NOT_POSSIBLE_VOUCHER_ACTIVE, which replaces a SELECTED card.
        val wasCardSelected = customerCardState == CustomerCardState.SELECTED
        subscriptions.add(
            apiManager.getVoucher(voucherId)
                .compose(asyncSingle())
                .subscribe(
                    { voucher: Voucher ->
                        if (updateVoucher(voucher)) {
                            // The user is told only when a selected card is displaced by a voucher
                            // that turned out valid. An invalid voucher leaves the card usable.
                            if (wasCardSelected && voucherState == VoucherState.VALID) {
                                getView()?.onNotifyUser(NoticeType.CUSTOMER_CARD_UNSELECTED_CUZ_VOUCHER)
                            }
                            // Recomputed after the voucher is stored, because the card state
                            // depends on whether that voucher is valid.
                            updateCustomerCardState(determineCustomerCardState())
                            updatePricesAndAvailability()
                        }
                    },
                    { throwable: Throwable ->
                        if (throwable is ApiException && throwable.response.httpStatus == 404) {
                            // voucherNotFound always returns true. Other errors leave voucher and
                            // card state untouched and tell the user that the lookup failed.
                            if (voucherNotFound()) {
                                //Custom voucher not found case
                                updateCustomerCardState(determineCustomerCardState())
                                updatePricesAndAvailability()
                            }
                        } else getView()?.onNotifyUser(NoticeType.ACTION_FAILED)
                    })
        )
    }

    /**
     * The view is told the voucher was cleared even when the state update reports no change.
     */
    override fun requestClearVoucher() {
        if (clearVoucher()) {
            // The card state depends on whether a valid voucher is stored, as in requestVoucher.
            updateCustomerCardState(determineCustomerCardState())
            updatePricesAndAvailability()
        }
        getView()?.onRequestClearVoucher()
    }

    /**
     * The checks run in priority order, and the first match blocks reserving. A selected card or a
     * valid voucher blocks it first, then the three availability flags. Only when none applies
     * does the view get a confirm dialog whose callback runs processCheckout with reserve set to
     * true.
     */
    override fun requestConfirmReservation() {
        var type: NoticeType? = null
        if (customerCardState == CustomerCardState.SELECTED) type =
            NoticeType.RESERVE_CUSTOMER_CARD_ACTIVE
        else if (voucherState == VoucherState.VALID) type = NoticeType.RESERVE_VOUCHER_ACTIVE
        else if (availability!!.isGuestBuyOnly) type = NoticeType.GUEST_CAN_ONLY_BUY
        else if (availability!!.isSomeSeatsBuyOnly) type = NoticeType.SOME_SEATS_BUY_ONLY
        else if (availability!!.isResLimitExceeded) type = NoticeType.RES_LIMIT_EXCEEDED

        if (type != null) getView()?.onErrorRequestConfirmReservation(type)
        else getView()?.onShowConfirmDialog(
            ConfirmDialogType.RESERVE,
            fun() { processCheckout(true) }
        )
    }

    /**
     * When CheckoutHelper resolves to an external payment method, checkout starts at once with no
     * dialog. Otherwise a dialog appears only for a valid voucher (checked first) or a selected
     * card. With neither, nothing happens.
     */
    override fun requestPay() {
        //Check here if external Payment would allow
        val containsExternal = hasExternalPayment()
        if (containsExternal) {
            processCheckout()
            return
        }
        var type: ConfirmDialogType? = null
        if (voucherState == VoucherState.VALID) type = ConfirmDialogType.PURCHASE_WITH_VOUCHER
        else if (customerCardState == CustomerCardState.SELECTED) type =
            ConfirmDialogType.PURCHASE_WITH_CUSTOMERCARD

        if (type != null) getView()?.onShowConfirmDialog(type, fun() { processCheckout() })
    }

    override fun requestRetrieveCartTicket(
        strRedirectUrl: String?,
        strNotifyUrl: String?,
        strCartId: String?
    ) {
        // Marks the reservation as bought before the cart is fetched. The redirect and notify URLs
        // are not used.
        reservation!!.setBought(true)
        internalRetrieveCartTicket(strCartId)
    }

    /**
     * After a deposit payment, zipWith waits for both the cart and a fresh customer card. The map
     * then pulls the DEPOSIT_INTO_CUSTOMERCARD item out of the cart. The result is delivered only
     * while the view is attached, and it replaces the stored card, which recomputes the card
     * state.
     */
    override fun requestRetrieveCartDeposit(
        strRedirectUrl: String?,
        strNotifyUrl: String?,
        strCartId: String?
    ) {
        subscriptions.add(
            apiManager.retrieveCart(strCartId!!)
                .zipWith(
                    apiManager.getCustomerCard()
                ) { cart: RetrieveCart.Response, customerCard: CustomerCard ->
                    Pair(
                        cart,
                        customerCard
                    )
                }
                .map { pair: Pair<RetrieveCart.Response, CustomerCard> ->
                    androidx.core.util.Pair(
                        pair.first.findCartItem(CartItemType.DEPOSIT_INTO_CUSTOMERCARD),
                        pair.second
                    )
                }
                .compose(asyncSingle())
                .compose(handleLoadingSingle())
                .toMaybe()
                .compose(ifViewAttached())
                .subscribe({ cartItemWithCard: androidx.core.util.Pair<*, *> ->
                    val item =
                        cartItemWithCard.first as RetrieveCart.Response.Item.CartItemResponse?
                    val customerCard = cartItemWithCard.second as CustomerCard?
                    updateCustomerCard(customerCard)
                    // On success the view receives the new balance reported by the cart item.
                    if (item!!.isSuccess) getView()?.onCustomerCardDepositSuccess(item.balance!!)
                    else getView()?.onCustomerCardDepositFailed()
                }) { throwable: Throwable -> this.getView()?.onError(throwable) })
    }

    /**
     * The reservation is deleted without waiting, and any error is ignored. The view is allowed to
     * finish straight away.
     */
    override fun requestFinish() {
        subscriptions.add(
            apiManager.deleteReservation(reservation!!)
                .compose(asyncSingle())
                .subscribe({}) { throwable: Throwable -> })
        if (isViewAttached) {
            getView()?.onFinishGranted()
        }
    }

    /**
     * The reservation is stored and announced before the login check. A missing user therefore
     * returns before any task is queued, leaving only the reservation update that requestSetup
     * adds.
     */
    private fun init(tasks: LinkedList<Completable>, reservation: Reservation) {
        this.reservation = reservation
        reservationUpdated()

        if (authManager.currentUser().isEmpty) {
            getView()?.onUserNotLoggedIn()
            return
        }
        user = authManager.currentUser().get()
        val cinema = cinemaInfoProvider.getCinema().get()
        this.voucherEnabled = cinema.modules.voucherShop
        this.customerCardEnabled = cinema.modules.customerCard
        // Without the customer card module, a card is never fetched.
        val hasCard = if (customerCardEnabled) user.hasCustomerCard() else false

        val customerObtained: Maybe<CustomerCard>

        // For an unconfirmed email, the user is fetched again. The fresh user replaces the cached
        // one when present. The card is loaded only if the fresh user is now confirmed and
        // hasCard, which was computed from the cached user, is true.
        if (user.isEmailUnconfirmed) {
            customerObtained = authManager.currentUserFresh()
                .flatMapMaybe { optUser: Optional<User> ->
                    user = optUser.orElse(user)!!
                    if (!user.isEmailUnconfirmed && hasCard) apiManager.getCustomerCard().toMaybe() else Maybe.empty()
                }
        } else if (hasCard) customerObtained = apiManager.getCustomerCard().toMaybe()
        else customerObtained = Maybe.empty()

        // The card is stored as a side effect, and flatMapCompletable turns the Maybe into a
        // Completable for the task list. An empty Maybe completes without setting a card.
        val retrieveCustomer = customerObtained.doOnSuccess { customerCard = it }
            .flatMapCompletable { Completable.complete() }
        tasks.add(retrieveCustomer)

        // The performance is needed by notifyAvailabilityObtained. Until it arrives, availability
        // stays null.
        val updatePerformance = apiManager.getPerformance(reservation.performance.id)
            .doOnSuccess { performance = it }
            .ignoreElement()
        tasks.add(updatePerformance)

        // Resets both areas before the tasks run. The card state becomes NO_CUSTOMER_CARD or
        // NOT_SUPPORTED without reading prices. The voucher state argument is evaluated before the
        // voucher is cleared.
        updateCustomerCard(null)
        updateVoucher(null, determineVoucherState())
    }

    /**
     * Loads the deposit fees and shows the deposit dialog. The chosen amount comes back through
     * the callback into customerCardDeposit.
     */
    private fun customerCardDepositDialog() {
        subscriptions.add(
            apiManager.getFeesDeposit()
                .compose(asyncSingle())
                .compose(handleLoadingSingle())
                .subscribe(
                    { feesDeposit: FeesDeposit ->
                        getView()?.onShowDepositDialog(
                            feesDeposit,
                            fun(amount: Float) { customerCardDeposit(amount) }
                        )
                    }) { throwable: Throwable -> this.getView()?.onError(throwable) })
    }

    /**
     * Builds an externally paid cart with a single deposit item for the logged-in user's card id.
     * The view redirects to payment, and requestRetrieveCartDeposit handles the return.
     */
    internal fun customerCardDeposit(amount: Float) {
        val cart = Cart(ArrayList<CartItem>(), CartType.PAID_EXTERNAL)
        cart.addItem(CartItem(CartItemType.DEPOSIT_INTO_CUSTOMERCARD, amount, authManager.currentUser().get().cardId))
        getView()?.onRedirectToPaymentForDeposit(cart)
    }

    /**
     * reserve defaults to false, which means purchase. When contact info is required, the
     * reservation is refreshed in the background while the dialog is open, and checkout waits for
     * the entered contact info.
     */
    private fun processCheckout(reserve: Boolean = false) {
        if (isContactInfoRequired()) {
            subscriptions.add(
                createReservationUpdateCompletable()
                    .compose(asyncCompletable())
                    .subscribe { reservationUpdated() })
            getView()?.onShowContactInfoDialog(fun(contactInfo: String) {
                checkout(createCheckoutHelper(reserve, contactInfo))
            })
        } else checkout(createCheckoutHelper(reserve))
    }

    /**
     * External payment methods go to the view for redirection, and the view later calls
     * requestRetrieveCartTicket. Voucher, card and unpaid carts are posted directly.
     */
    private fun checkout(helper: CheckoutHelper) {
        when (helper.paymentMethod) {
            CartType.PAID_EXTERNAL,
            CartType.PAID_VOUCHER_AND_EXTERNAL
            -> getView()?.onRedirectToPaymentForTickets(helper)
            CartType.PAID_VOUCHER,
            CartType.PAID_CUSTOMER,
            CartType.NOT_PAID
            -> internalCheckout(helper)
            else -> {}
        }
    }

    /**
     * Prices and availability are pushed first, then links, movie and seat details, then both
     * states forced. setupComplete is true only after the setup tasks succeed.
     */
    private fun updateUI(resources: Resources, setupComplete: Boolean) {
        updatePricesAndAvailability()
        notifyPrivacyAndTerms(resources)
        getView()?.onMovieInfoObtained(MovieInfo(reservation))
        getView()?.onPriceSeatDetailsDelivered(preparePriceSeatDetails())
        updateVoucherState(determineVoucherState(), true)
        updateCustomerCardState(determineCustomerCardState(), true)

        if (setupComplete) {
            reservationUpdated()
            // The isInitialized check covers the case where init returned before a user was
            // assigned.
            if (this::user.isInitialized && user.isEmailUnconfirmed) getView()?.onUserMailNotConfirmed()
        }
    }

    /**
     * concat runs the tasks in sequence, and the first error stops the rest and reports a setup
     * error. An empty list starts nothing, so updateUI(true) is never reached.
     */
    private fun executeTasks(tasks: LinkedList<Completable>, resources: Resources) {
        if (tasks.isNotEmpty()) {
            subscriptions.add(
                Completable.concat(tasks)
                    .compose(asyncCompletable())
                    .compose(handleLoadingCompletable())
                    .subscribe(
                        { updateUI(resources, true) },
                        { e ->
                            Timber.e(e)
                            getView()?.onErrorRequestSetup()
                        }
                    )
            )
        }
    }

    /**
     * The two links use opposite preferences. Privacy uses the cinema URL when it is non-empty and
     * falls back to the local asset. Terms use the local asset first and fall back to the cinema
     * URL. A missing value is passed as null.
     */
    private fun notifyPrivacyAndTerms(resources: Resources) {
        val cinema = cinemaInfoProvider.getCinema().get()
        val privacy = Optional
            .ofNullable(if (TextUtils.isEmpty(cinema.privacyUrl)) null else cinema.privacyUrl)
            .or { KinoUtil.localHtmlAsset("privacy", cinemaInfoProvider, featureManager, resources) }
        val agb = KinoUtil.localHtmlAsset("agb", cinemaInfoProvider, featureManager, resources)
            .or { Optional.ofNullable(cinema.termsConditionsUrl) }
        getView()?.onPrivacyAndTermsObtained(privacy.orElse(null), agb.orElse(null))
    }

    private fun reservationUpdated(): Boolean {
        getView()?.onReservationUpdated(reservation!!)
        getView()?.onReservationTimeoutUpdated()
        // Always returns true.
        return true
    }

    /**
     * When no state is given, it is computed from the newly stored voucher.
     */
    private fun updateVoucher(voucher: Voucher?, state: VoucherState? = null): Boolean {
        this.voucher = voucher
        val voucherState = state ?: determineVoucherState()
        return updateVoucherState(voucherState)
    }

    private fun updateCustomerCard(customerCard: CustomerCard?): Boolean {
        this.customerCard = customerCard
        return updateCustomerCardState(determineCustomerCardState())
    }

    /**
     * updateVoucher(null) already recomputes and pushes the state, so the state is pushed a second
     * time here.
     */
    private fun clearVoucher(): Boolean {
        updateVoucher(null)
        return updateVoucherState(determineVoucherState())
    }

    private fun voucherNotFound(): Boolean {
        return updateVoucher(null, VoucherState.NOT_FOUND)
    }

    /**
     * A voucher is passed only when its state is VALID, and the card is used only when SELECTED.
     * determineCustomerCardState keeps a valid voucher and a selected card from coexisting.
     */
    private fun createCheckoutHelper(
        reserve: Boolean = false,
        contactInfo: String? = null
    ): CheckoutHelper {
        val useCustomerCard = customerCardState == CustomerCardState.SELECTED
        val voucher = if (voucherState == VoucherState.VALID) voucher else null
        return CheckoutHelper(voucher, reservation, user, useCustomerCard, reserve, contactInfo)
    }

    /**
     * Uses a purchase helper without contact info. Only its resolved payment method matters here.
     */
    private fun hasExternalPayment(): Boolean {
        val checkoutHelper = createCheckoutHelper()
        val paymentMethod = checkoutHelper.paymentMethod
        return when (paymentMethod) {
            CartType.PAID_EXTERNAL, CartType.PAID_VOUCHER_AND_EXTERNAL -> true
            else -> false
        }
    }

    /**
     * Finds the PAY_FOR_TICKETS item in the cart after external payment. It turns the item into
     * Tickets, stores them, and reports the stored ticket. Errors go to the view as a cart
     * retrieval error.
     */
    private fun internalRetrieveCartTicket(strCartId: String?) {
        subscriptions.add(
            apiManager.retrieveCart(strCartId!!)
                .map { response: RetrieveCart.Response ->
                    response.findCartItem(
                        CartItemType.PAY_FOR_TICKETS
                    )
                }
                .map { response: RetrieveCart.Response.Item.CartItemResponse ->
                    createTicket(
                        response
                    )
                }
                .flatMap { tickets: Tickets -> storeTicket(tickets) }
                .compose(asyncSingle())
                .compose(handleLoadingSingle())
                .subscribe(
                    { tuple: Tuple<Tickets, Boolean> ->
                        getView()?.onReservationConfirmed(
                            tuple.first!!
                        )
                    }) { throwable: Throwable -> this.getView()?.onErrorRetrieveCart(throwable) })
    }

    /**
     * The voucher and card ids are sent only when the helper enables them. After the server
     * accepts, the reservation is marked bought for a purchase and not bought for a reservation.
     * The ticket is then built, stored and reported.
     */
    private fun internalCheckout(helper: CheckoutHelper) {
        val reserve = helper.isReserve

        val voucherId =
            if (helper.hasVoucher()) helper.voucher!!.voucherId else null
        val customerCardId =
            if (helper.isUseCustomerCard) helper.user.cardId else null
        subscriptions.add(
            apiManager.checkoutCartWithTicket(
                helper.paymentMethod,
                helper.createCart(),
                voucherId,
                customerCardId
            )
                .doOnSuccess { response: RetrieveCart.Response.Item.CartItemResponse ->
                    reservation!!.setBought(!reserve)
                }
                .map { response: RetrieveCart.Response.Item.CartItemResponse ->
                    createTicket(
                        response
                    )
                }
                .flatMap { tickets: Tickets -> storeTicket(tickets) }
                .compose(asyncSingle())
                .compose(handleLoadingSingle())
                .subscribe({ tuple: Tuple<Tickets, Boolean> ->
                    getView()?.onReservationConfirmed(
                        tuple.first!!
                    )
                }) { throwable: Throwable -> this.internalCheckoutFailed(throwable) })
    }

    /**
     * A SEATS_ONLY_BUY API error gets the same notice as the pre-check in
     * requestConfirmReservation. Any other error is reported generically.
     */
    private fun internalCheckoutFailed(e: Throwable) {
        if (e is ApiException) {
            if (e.response != null && e.isError(ApiException.ErrorCode.SEATS_ONLY_BUY)) {
                getView()?.onErrorRequestConfirmReservation(NoticeType.SOME_SEATS_BUY_ONLY)
                return
            }
        }
        getView()?.onErrorConfirmReservation(e)
    }

    /**
     * Copies the ticket id, cancel URL and seats from the response into the reservation before the
     * builder reads it. The price is the reservation's ticketPrice, not the discounted total shown
     * to the user.
     */
    private fun createTicket(response: RetrieveCart.Response.Item.CartItemResponse): Tickets {
        reservation?.let {
            it.ticketId = response.ticketId
            it.cancelUrl = response.cancelUrl
            it.seats = response.seats!!
        }
        val cinema = cinemaInfoProvider.getCinema().orElse(null)
        return Tickets.newBuilder()
            .orderTime(Time.localDateTimeNow())
            .reservation(reservation, cinema!!, response.method)
            .price(reservation!!.priceInfo!!.ticketPrice)
            .userId(user.userId)
            .build()
    }

    /**
     * Only the new reservation deadline is taken from the response. The element is then dropped so
     * the call fits the Completable task list.
     */
    private fun createReservationUpdateCompletable(): Completable {
        return apiManager.updateReservation(reservation!!)
            .doOnSuccess { response ->
                reservation?.reservationDeadline = response.reservationDeadline
            }
            .ignoreElement()
    }

    /**
     * Zips the tickets with the storage result. Subscribers in this presenter read only the
     * tickets.
     */
    private fun storeTicket(tickets: Tickets): Single<Tuple<Tickets, Boolean>> {
        val first = Single.just(tickets)
        val second = storage.storePurchase(user, tickets)
        return Single.zip(
            first,
            second
        ) { ticket: Tickets, purchased: Boolean -> Tuple.create(ticket, purchased) }
    }

    /**
     * Contact info is required only when the cinema has a health requirement with
     * contactInfoRequired set.
     */
    private fun isContactInfoRequired(): Boolean {
        val cinema = cinemaInfoProvider.getCinema().get()
        val healthReq = cinema.healthRequirement
        return healthReq != null && healthReq.contactInfoRequired
    }

    /**
     * Counts seats and sums prices per seat type. Seats whose type or price group cannot be found
     * are skipped. For example, two type A seats at 8.5 and one type B seat at 10 give counts
     * {A:2, B:1} and sums {A:17.0, B:10.0}.
     */
    private fun preparePriceSeatDetails(): PriceSeatDetails {
        val seats = reservation!!.seats
        val seatTypes = reservation!!.seatTypes
        val size = seats.size
        val seatTypeCounts = HashMap<SeatType, Int>(size)
        val seatTypeAcc = HashMap<SeatType, Float>(size)
        val cinema = cinemaInfoProvider.getCinema().orElse(null)!!

        for (seat: Seat in seats) {
            val seatTypeId = seat.seatTypeId
            val priceGroupId = seat.priceGroupId
            val seatType: SeatType = seatTypes!![seatTypeId] ?: continue
            val priceGroupOpt: Optional<out PriceGroup> =
                seatType.getPriceGroup(priceGroupId)
            if (!priceGroupOpt.isPresent) continue
            val priceGroup: PriceGroup = priceGroupOpt.get()
            val price = priceGroup.price

            seatTypeCounts[seatType] = (seatTypeCounts[seatType] ?: 0) + 1
            seatTypeAcc[seatType] = (seatTypeAcc[seatType] ?: 0f) + price
        }
        return PriceSeatDetails(seatTypeCounts, seatTypeAcc)
    }

    /**
     * Uses the same skip rules as preparePriceSeatDetails and returns one price per kept seat in
     * seat order. Customer card purchase checks and price calculations use this list.
     */
    private fun prepareSeatPriceList(): List<Float> {
        val seats = reservation!!.seats
        val seatTypes = reservation!!.seatTypes
        val prices = LinkedList<Float>()
        for (seat: Seat in seats) {
            val seatTypeId = seat.seatTypeId
            val priceGroupId = seat.priceGroupId

            val seatType: SeatType = seatTypes!![seatTypeId] ?: continue
            val priceGroupOpt: Optional<out PriceGroup> =
                seatType.getPriceGroup(priceGroupId)
            if (!priceGroupOpt.isPresent) continue
            val priceGroup: PriceGroup = priceGroupOpt.get()
            val price = priceGroup.price
            prices.add(price)
        }
        return prices
    }

    private fun updatePricesAndAvailability() {
        notifyPriceCalcInfoObtained()
        notifyAvailabilityObtained()
    }

    private fun notifyPriceCalcInfoObtained() {
        val info = preparePriceCalcInfo()
        // The !! requires the reservation to carry priceInfo, since preparePriceCalcInfo returns
        // null without it.
        getView()?.onPriceCalcInfoObtained(info!!)
    }

    /**
     * A valid voucher takes precedence over a selected card. In voucher mode the fee drops to 0
     * only when the voucher covers the whole ticket price and the fee type is positive, and the
     * total is what remains to pay. In card mode the fee is always 0, and the total and discount
     * come from the card. Otherwise the fee and total come from priceInfo unchanged.
     */
    private fun preparePriceCalcInfo(): PriceCalcInfo? {
        val priceInfo: PriceInfo? = reservation!!.priceInfo
        return if (priceInfo != null) {
            val ticketPrice = priceInfo.ticketPrice
            var fee = priceInfo.fee
            var total = priceInfo.total
            var voucherAmount = 0f
            val voucherUsed: Boolean
            val customerCardUsed: Boolean
            val customerCardDiscount: Float
            val customerCardPartlyUsed: Boolean
            if (voucherState == VoucherState.VALID) { //VOUCHER USED
                if (!voucher!!.hasRemainingAmountToPay(priceInfo.ticketPrice)
                    && priceInfo.getFeeType() == FeeType.FEE_POSITIVE
                ) fee = 0f
                // abs makes a negatively stored amount display as a positive value.
                voucherAmount = abs(voucher!!.amount)
                total = voucher!!.remainingPriceToPay(priceInfo.ticketPrice)

                voucherUsed = true
                customerCardUsed = false
                customerCardDiscount = 0f
                customerCardPartlyUsed = false
            } else if (customerCardState == CustomerCardState.SELECTED) { //CUSTOMER CARD USED
                customerCardDiscount = customerCard!!.calcDiscount(
                    priceInfo.ticketPrice,
                    prepareSeatPriceList(),
                    user.cardDiscountLimit
                )
                customerCardPartlyUsed = (customerCardDiscount > 0)
                total = customerCard!!.calcPrice(
                    priceInfo.ticketPrice,
                    prepareSeatPriceList(),
                    user.cardDiscountLimit
                )
                fee = 0f

                voucherUsed = false
                customerCardUsed = true
            } else { ///NORMAL MODE
                voucherUsed = false
                customerCardUsed = false
                customerCardDiscount = 0f
                customerCardPartlyUsed = false
            }

            // The second and last arguments receive the same flag, customerCardPartlyUsed or
            // voucherUsed. The fourth is true whenever the card is not used.
            PriceCalcInfo(
                ticketPrice,
                customerCardPartlyUsed || voucherUsed,
                fee,
                !customerCardUsed,
                priceInfo.getFeeType(),
                voucherAmount,
                voucherUsed,
                customerCardDiscount,
                customerCardPartlyUsed,
                total,
                customerCardPartlyUsed || voucherUsed
            )
        } else null
    }

    /**
     * forced defaults to true, so callers push to the view unless they pass false. The result is
     * true in every branch, because the stored state equals newState either before or after the
     * assignment.
     */
    private fun updateVoucherState(newState: VoucherState, forced: Boolean = true): Boolean {
        if (newState != voucherState || forced) {
            voucherState = newState
            getView()?.onUpdateVoucherArea(voucherState)
        }
        return newState == voucherState
    }

    /**
     * Checks run in order: module disabled, no card, valid voucher, then purchase possibility. A
     * possible purchase keeps a SELECTED state and otherwise yields UNSELECTED. For example, a
     * card that can pay with no voucher moves from SELECTED to SELECTED and from NO_CUSTOMER_CARD
     * to UNSELECTED.
     */
    private fun determineCustomerCardState(): CustomerCardState {
        if (!customerCardEnabled) return CustomerCardState.NOT_SUPPORTED
        if (customerCard == null) return CustomerCardState.NO_CUSTOMER_CARD
        if (voucher != null && voucher!!.isValid)
            return CustomerCardState.NOT_POSSIBLE_VOUCHER_ACTIVE

        // Unlike preparePriceCalcInfo, this requires priceInfo to be present once a card is
        // loaded.
        val price = reservation!!.priceInfo!!.ticketPrice
        val priceList = prepareSeatPriceList()
        if (customerCard!!.isPurchasePossible(price, priceList, user.cardDiscountLimit)) {
            //Keep selected status if previously set
            return if (customerCardState == CustomerCardState.SELECTED) customerCardState!!
            else CustomerCardState.UNSELECTED
        }
        return CustomerCardState.INSUFFICIENT_AMOUNT
    }

    /**
     * Checks run in order: disabled, no voucher (COLLAPSED), valid, amount at or below 0
     * (VALUE_EMPTY), otherwise INVALID_TYPE. NOT_FOUND is never returned here. It comes only from
     * voucherNotFound, and the next recompute turns it into COLLAPSED.
     */
    private fun determineVoucherState(): VoucherState {
        if (!voucherEnabled) return VoucherState.NOT_SUPPORTED
        if (voucher == null) return VoucherState.COLLAPSED

        return if (voucher!!.isValid) VoucherState.VALID
        else if (voucher!!.amount <= 0f) VoucherState.VALUE_EMPTY
        else VoucherState.INVALID_TYPE
    }

    private fun updateCustomerCardState(
        newState: CustomerCardState?,
        forced: Boolean = true
    ): Boolean {
        if (newState != customerCardState || forced) {
            customerCardState = newState
            getView()?.onCustomerCardStateUpdated(newState, customerCard)
        }
        return newState == customerCardState
    }

    private fun notifyAvailabilityObtained() {
        // Reset first so the view receives null until both the reservation and the performance are
        // present.
        availability = null
        if (reservation != null && performance != null) {
            availability = Availability(
                reservation!!.ticketCounts,
                reservation!!.seatTypes,
                performance!!,
                user.isGuest,
                reservation
            )
        }
        getView()?.onAvailabilityDelivered(availability)
    }
}
