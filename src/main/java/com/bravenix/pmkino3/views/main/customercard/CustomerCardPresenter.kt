/*
 * Drives the customer card screen. setup() checks for a cached user and cinema and for a network
 * connection. It then loads the card, a fresh user and the card history together, turns them into
 * a display state plus card data, and pushes both to the view. A deposit goes from a fees request
 * to a dialog, then to an externally paid cart and a redirect to payment; retrieveCart() later
 * reads that deposit's outcome. All Rx work lives in one CompositeDisposable that onDestroy
 * clears, and onCreateComponent must inject the lateinit dependencies before setup or any other
 * call uses them.
 */
package com.bravenix.pmkino3.views.main.customercard

import android.content.Context

import com.annimon.stream.Optional
import com.bravenix.pmkino3.AppComponent
import com.bravenix.pmkino3.Pmkino3App
import com.bravenix.pmkino3.controllers.auth.AuthManager
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider
import com.bravenix.pmkino3.controllers.event.EventStream
import com.bravenix.pmkino3.controllers.feature.FeatureManager
import com.bravenix.pmkino3.controllers.network.NetworkManager
import com.bravenix.pmkino3.controllers.network.api.ApiManager
import com.bravenix.pmkino3.controllers.rx.RxSchedulers
import com.bravenix.pmkino3.functions.Action0
import com.bravenix.pmkino3.functions.Action1
import com.bravenix.pmkino3.models.Cart
import com.bravenix.pmkino3.models.CartItemType
import com.bravenix.pmkino3.models.CartType
import com.bravenix.pmkino3.models.Cinema
import com.bravenix.pmkino3.models.CustomerCard
import com.bravenix.pmkino3.models.CustomerCardHistory
import com.bravenix.pmkino3.models.User
import com.bravenix.pmkino3.models.api.CartItem
import com.bravenix.pmkino3.models.event.LoginRequired
import com.bravenix.pmkino3.models.exception.ApiException
import com.bravenix.pmkino3.models.mvp.AppPresenter
import com.bravenix.pmkino3.ui.dialog.Dialogs
import com.bravenix.util.PMUtil

import de.drivein.android.R

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables

import javax.inject.Inject

import timber.log.Timber

class CustomerCardPresenter : AppPresenter<CustomerCardMvp.View>(), CustomerCardMvp.Presenter {

    @Inject
    lateinit var cinemaInfoProvider: CinemaInfoProvider

    @Inject
    lateinit var authManager: AuthManager

    @Inject
    lateinit var network: NetworkManager

    @Inject
    lateinit var eventStream: EventStream

    @Inject
    lateinit var apiManager: ApiManager

    @Inject
    lateinit var schedulers: RxSchedulers

    @Inject
    lateinit var featureManager: FeatureManager

    @Inject
    lateinit var app: Pmkino3App

    /**
     * Holds every running request and the LoginRequired listener. RxJava disposes anything added
     * after onDestroy has disposed this container, so late calls start no work.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * Starts as an already disposed handle, so the remove in the first onAttached has nothing live
     * to drop.
     */
    private var loginRequired = Disposables.disposed()

    override fun onDestroy() {
        super.onDestroy()
        subscriptions.dispose()
    }

    override fun onAttached(view: CustomerCardMvp.View) {
        super.onAttached(view)

        // Events that arrive while no view is attached are dropped by ifViewAttachedObservable.
        // One listener at a time: the one of an earlier attach is dropped first.
        subscriptions.remove(loginRequired)
        loginRequired = eventStream.only(LoginRequired::class.java)
                .compose(asyncObservable())
                .compose(ifViewAttachedObservable())
                .subscribe({ onLoginRequiredEvent(it) }) { e ->
                    Timber.w(e, "Error while listening for LoginRequired")
                }
        subscriptions.add(loginRequired)
    }

    override fun onCreateComponent(component: AppComponent) {
        super.onCreateComponent(component)
        // Fills every lateinit field above. Touching one before this runs throws
        // UninitializedPropertyAccessException.
        component.inject(this)
    }

    override fun setup() {
        val currentUser = authManager.currentUser()
        val currentCinema = cinemaInfoProvider.cinema

        // Checks the cached user and cinema only. The fresh user fetched later decides the state
        // shown.
        if (currentCinema.isPresent && currentUser.isPresent) {
            if (network.isConnected) {

                // The loading indicator covers the whole zipped request. Results that arrive after
                // the view detaches are not delivered.
                subscriptions.add(fetchData()
                    .compose(schedulers.applySingle())
                    .compose(handleLoadingSingle())
                    .compose(ifViewAttachedSingle())
                    .subscribe({ res ->
                        val state = getCustomerCardState(res.second, currentCinema)

                        // An empty card means access was denied or the PIN or id was missing, and
                        // the view gets null data. The card id still comes from the cached user,
                        // and history may be null.
                        val data = if (res.first.isEmpty) {
                            null
                        } else {
                            CustomerCardMvp.View.Data(
                                currentUser.get().cardId,
                                res.first.get().points,
                                res.first.get().balance,
                                res.third.orElse(null)
                            )
                        }

                        view?.update(state, data)

                        // An unconfirmed user gets the dialog in addition to the state update, so
                        // update() alone does not prompt them.
                        if (state == CustomerCardMvp.View.State.USER_IS_UNCONFIRMED) {
                            view?.onShowUnconfirmedDialog()
                        }

                    }) { error ->
                        Timber.e(error)
                        view?.onSetupFailed()
                    }
                )
            } else {
                // With no connection nothing is requested. The view gets NETWORK_REQUIRED without
                // data, plus a separate error callback.
                view?.update(CustomerCardMvp.View.State.NETWORK_REQUIRED, null)
                view?.onErrorNetworkRequired()
            }
        } else {
            view?.onNoAccountFound()
        }
    }

    /**
     * Single.zip emits only after all three sources succeed. Card and history errors other than
     * the access and credential cases, and any currentUserFresh error, fail the whole result and
     * end in onSetupFailed.
     */
    private fun fetchData(): Single<Triple<Optional<CustomerCard>, Optional<User>, Optional<MutableList<CustomerCardHistory>>>> {

        // Missing access or missing card credentials mean "no card" rather than an error
        val introspectionCondition = { throwable: Throwable ->
            throwable is ApiException && (throwable.isAccessDenied || throwable.isPinOrIdMissing)
        }

        val customerCard = apiManager.getCustomerCard()
            .map { Optional.ofNullable(it) }
            .onErrorResumeNext { throwable ->
                if (introspectionCondition(throwable)) {
                    // Turns the tolerated API error into an empty card, so the zip can still
                    // complete.
                    Single.fromCallable { Optional.empty<CustomerCard>() }
                } else {
                    Single.error(throwable)
                }
            }


        val history = apiManager.getCustomerCardHistory()
            .map { Optional.ofNullable(it) }
            .onErrorResumeNext { throwable ->
                if (introspectionCondition(throwable)) {
                    // History gets the same tolerance as the card, so a missing history alone
                    // never fails setup.
                    Single.fromCallable { Optional.empty<MutableList<CustomerCardHistory>>() }
                } else {
                    Single.error(throwable)
                }
            }


        return Single.zip(customerCard, authManager.currentUserFresh(), history,
            { cc, user, history -> Triple(cc, user, history) })
    }

    /**
     * The first matching branch wins, so the order matters. A guest in a cinema with the card
     * module gets USER_IS_GUEST, not NOT_ATTACHED. With a missing user or cinema, state stays
     * DISABLED.
     */
    private fun getCustomerCardState(user: Optional<User>, cinema: Optional<Cinema>): CustomerCardMvp.View.State {
        var state = CustomerCardMvp.View.State.DISABLED

        if (user.isPresent && cinema.isPresent) {
            val currentCinema = cinema.get()
            val currentUser = user.get()

            state = if (currentUser.isGuest) {
                CustomerCardMvp.View.State.USER_IS_GUEST
            } else if (currentUser.isEmailUnconfirmed) {
                CustomerCardMvp.View.State.USER_IS_UNCONFIRMED
            } else if (!network.isConnected) {
                CustomerCardMvp.View.State.NETWORK_REQUIRED
            } else if (currentCinema.modules.customerCard) {
                if (PMUtil.isNullOrEmpty(currentUser.cardId)) {
                    CustomerCardMvp.View.State.NOT_ATTACHED
                } else {
                    CustomerCardMvp.View.State.ATTACHED_TO_ACCOUNT
                }
            } else if (app.resources.getBoolean(R.bool.allow_customercard_just_points)) {
                if (PMUtil.isNullOrEmpty(currentUser.cardId)) {
                    CustomerCardMvp.View.State.NOT_ATTACHED
                } else {
                    CustomerCardMvp.View.State.ATTACHED_TO_ACCOUNT_JUST_POINTS
                }
            } else {
                CustomerCardMvp.View.State.DISABLED
            }
        }

        return state
    }

    /**
     * The dialog gets two callbacks: one that builds the payment cart for the chosen amount, and
     * one that reruns setup() to reload the screen. No view-attached filter is applied, so the
     * view is checked inside the success handler.
     */
    override fun customerCardDepositDialog(context: Context) {
        val redirectToPayment = Action1<Float> { amount -> depositCustomerCard(amount) }
        val reload = Action0 { setup() }
        subscriptions.add(
            apiManager
                .getFeesDeposit()
                .compose(schedulers.applySingle())
                .compose(handleLoadingSingle())
                .subscribe({ feesDeposit ->
                    view?.let { view ->
                        val dialog = Dialogs.depositIntoCustomerCard(context, feesDeposit, redirectToPayment, reload)
                        view.onShowDepositDialog(dialog)
                    }

                }) { throwable -> view?.onErrorShowDepositDialog() })
    }

    /**
     * Builds a cart holding a single deposit item for the given amount, tagged with the cached
     * user's card id, and hands it to the view for external payment.
     */
    fun depositCustomerCard(amount: Float) {
        val cart = Cart(type = CartType.PAID_EXTERNAL)
        cart.addItem(CartItem(CartItemType.DEPOSIT_INTO_CUSTOMERCARD, amount, authManager.currentUser().get().cardId))
        view.onRedirectToPayment(cart)
    }

    /**
     * Only asyncRequestId is used for the lookup. The deposit item found in the returned cart
     * decides between success, which carries the new balance, and failure; a request error is also
     * reported as failure.
     */
    override fun retrieveCart(token: String, redirectUrl: String, asyncRequestId: String) {
        subscriptions.add(apiManager
            .retrieveCart(asyncRequestId)
            .map { cart -> cart.findCartItem(CartItemType.DEPOSIT_INTO_CUSTOMERCARD) }
            .compose(schedulers.applySingle())
            .compose(ifViewAttachedSingle())
            .subscribe({ response ->
                if (response.isSuccess) {
                    view?.onDepositCustomerCardSuccess(response.balance)
                } else {
                    view?.onDepositCustomerCardFailed()
                }

            }) { throwable ->
                Timber.e(throwable)
                view?.onDepositCustomerCardFailed()
            })
    }


    /**
     * LoginRequired events reach here only through the listener set up in onAttached, and only
     * while a view is attached.
     */
    fun onLoginRequiredEvent(event: LoginRequired) {
        view?.onLoginRequired()
    }
}
