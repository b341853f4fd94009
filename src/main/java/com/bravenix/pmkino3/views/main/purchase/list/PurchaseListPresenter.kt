/*
 * Shows the signed-in user's stored purchases, newest order first, and turns taps and deletions
 * into calls back to the view. requestSetup shows the stored list at once, then, for a non-guest
 * user with a connection, merges purchases with the network and reloads if the merge reports a
 * change. A tapped item gets a list of actions whose callbacks lead to showing, viewing seats or
 * deleting. Deleting cancels the reservation on the server unless it has expired, removes the
 * purchase from storage for two users, then reloads the list. All work is tracked in one
 * CompositeDisposable, and onCreateComponent must inject the fields before any request runs.
 */
package com.bravenix.pmkino3.views.main.purchase.list

import com.annimon.stream.ComparatorCompat
import com.annimon.stream.Optional
import com.bravenix.pmkino3.AppComponent
import com.bravenix.pmkino3.controllers.auth.AuthManager
import com.bravenix.pmkino3.controllers.feature.FeatureManager
import com.bravenix.pmkino3.controllers.network.NetworkManager
import com.bravenix.pmkino3.controllers.network.api.ApiManager
import com.bravenix.pmkino3.controllers.storage.Storage
import com.bravenix.pmkino3.models.Purchase
import com.bravenix.pmkino3.models.Tickets
import com.bravenix.pmkino3.models.User
import com.bravenix.pmkino3.models.exception.ApiException
import com.bravenix.pmkino3.models.mvp.AppPresenter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.util.Collections
import javax.inject.Inject
import timber.log.Timber

class PurchaseListPresenter : AppPresenter<PurchaseListMvp.View>(), PurchaseListMvp.Presenter {

    @Inject
    internal lateinit var authManager: AuthManager
    @Inject
    internal lateinit var storage: Storage
    @Inject
    internal lateinit var api: ApiManager
    @Inject
    internal lateinit var featureManager: FeatureManager
    @Inject
    internal lateinit var networkManager: NetworkManager

    /**
     * Collects every subscription started here so that onDestroy can cancel them all; anything
     * added after disposal is disposed at once.
     */
    private val subscriptions = CompositeDisposable()

    override fun onCreateComponent(component: AppComponent) {
        super.onCreateComponent(component)
        // Fills the lateinit @Inject fields; a request made before this throws
        // UninitializedPropertyAccessException.
        component.inject(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        subscriptions.dispose()
    }

    override fun requestSetup() {
        val optCurrentUser = authManager.currentUser()

        if (optCurrentUser.isPresent) {
            // The stored list is shown first, even for guests and when offline, so the view has
            // content before any sync.
            loadListInternal(optCurrentUser)

            if (optCurrentUser.get().isGuest) {
                view?.onUserIsGuest()
            } else if (networkManager.isConnected) {
                val mergePurchasesSingle = storage
                        .mergePurchasesWithNetwork(optCurrentUser.get())
                        .compose(asyncSingle())
                        .compose(handleLoadingSingle())
                        .compose(ifViewAttachedSingle())
                // doOnError runs before the subscriber's error callback, so an EMAIL_NOT_VERIFIED
                // failure calls onErrorEmailNotValidated and then also reaches the error handler
                // below.
                val checkUserSingle = mergePurchasesSingle
                        .doOnError { this.checkIfUserEmailAuthenticated(it) }
                subscriptions.add(checkUserSingle
                        .subscribe(
                                { merged ->
                                    if (merged) {
                                        // A merge that returns false changed nothing, so the list
                                        // already shown is kept.
                                        loadListInternal(optCurrentUser)
                                    }
                                },
                                { e ->
                                    if (e is ApiException && e.response.code == 403) {
                                        // The API's 403 is reported as not signed in; any other
                                        // failure goes to onErrorPurchase.
                                        view?.onErrorNotSignedIn()
                                    } else {
                                        view?.onErrorPurchase(e)
                                    }
                                })
                )
            } else {
                view?.onErrorNetworkRequiredToSynchronize()
            }
        } else {
            view?.onErrorNotSignedIn()
        }
    }

    /**
     * Used only as a side effect on sync errors: an unverified email is reported to the view, and
     * anything else is just logged.
     */
    private fun checkIfUserEmailAuthenticated(e: Throwable) {
        if (e is ApiException && e.isError(ApiException.ErrorCode.EMAIL_NOT_VERIFIED)) {
            view?.onErrorEmailNotValidated()
        } else {
            Timber.e(e)
        }
    }

    /**
     * An empty Optional does nothing, and the view keeps its current list.
     */
    private fun loadListInternal(optCurrentUser: Optional<User>) {
        if (optCurrentUser.isPresent) {
            subscriptions.add(
                    listPurchaseInternal(optCurrentUser.get())
                            .compose(asyncSingle())
                            .compose(ifViewAttachedSingle())
                            .subscribe(
                                    { list -> view?.onPurchaseListUpdated(list) },
                                    { e -> view?.onErrorPurchase(e) }))
        }
    }

    /**
     * Action ids are 0 for show, 1 for seats and 2 for delete. For example, an expired Tickets
     * purchase with a theatre, when both features are on, gets 0, 1 and 2, while a non-ticket
     * purchase never gets 1.
     */
    override fun handleItemClick(position: Int, purchase: Purchase) {
        val actions = ArrayList<PurchaseAction>()
        if (purchase is Tickets) {
            actions.add(TicketAction(0) { callShowPurchase(it) })
            if (featureManager.canViewReservedSeatsOnTickets() && purchase.hasTheatre()) {
                actions.add(TicketAction(1) { callViewSeats(it) })
            }
            if (featureManager.canDeleteReservationsLater() && (purchase.isExpired || purchase.isCancelable)) {
                actions.add(TicketAction(2) { callDeletePurchase(it) })
            }
        } else {
            actions.add(PurchaseAction(0) { callShowPurchase(it) })
            if (featureManager.canDeleteReservationsLater() && (purchase.isExpired || purchase.isCancelable)) {
                actions.add(PurchaseAction(2) { callDeletePurchase(it) })
            }
        }
        view?.onHandlePurchaseActions(
                PurchaseActions(purchase, position, Collections.unmodifiableList(actions))
        )
    }

    override fun deletePurchase(purchase: Purchase) {
        // Only a cancelable purchase needs the network here; other purchases continue even when
        // offline.
        if (purchase.isCancelable && !networkManager.isConnected) {
            view?.onErrorNetworkRequiredToProceed()
            return
        }
        val cancelReservation: Single<Boolean>

        if (purchase.isExpired) {
            // An expired purchase skips the server and counts as cancelled.
            cancelReservation = Single.just(true)
        } else {
            // Maps a 404 to true. Any other error is rethrown wrapped in a RuntimeException and
            // reaches the error callback below.
            cancelReservation = api.cancelReservation(purchase.reservationName, purchase.performance.id, purchase.method)
                    .onErrorReturn {
                        // A reservation the server no longer knows counts as cancelled
                        if (it is ApiException && it.response.httpStatus == 404) {
                            true
                        } else {
                            throw RuntimeException(it)
                        }
                    }
        }
        val currentUser = authManager.currentUser()
        if (currentUser.isPresent) {
            // Each flatMap only puts the steps in order: cancel, delete for the current user,
            // delete for a user with id 0, then reload. The Boolean results are ignored, and any
            // failure skips the remaining steps.
            subscriptions.add(cancelReservation
                    .flatMap { storage.deletePurchase(currentUser.get(), purchase) }
                    .flatMap { storage.deletePurchase(User.newBuilder().userId(0).build(), purchase) }
                    .flatMap { listPurchaseInternal(currentUser.get()) }
                    .compose(asyncSingle())
                    .compose(handleLoadingSingle())
                    .compose(ifViewAttachedSingle())
                    .subscribe(
                            { list ->
                                view?.onPurchaseListUpdated(list)
                                // Removing an expired purchase is only a delete, so no
                                // cancellation is announced.
                                if (!purchase.isExpired) {
                                    view?.onPurchaseCanceled()
                                }
                            },
                            { e ->
                                Timber.e(e)
                                // For example, an expired purchase that is also cancelable gets
                                // the delete error, not the cancel error.
                                if (!purchase.isExpired && purchase.isCancelable) {
                                    view?.onErrorPurchaseCancel()
                                } else {
                                    view?.onErrorPurchaseDelete()
                                }
                            }
                    )
            )
        }
    }

    /**
     * Takes only the first emission from storage and fails if the stream ends without one. The
     * sort is reversed by order time, so the newest order comes first.
     */
    private fun listPurchaseInternal(user: User): Single<List<Purchase>> {
        return storage
                .storedPurchases(user)
                .firstOrError()
                .flatMapObservable { Observable.fromIterable(it) }
                .toSortedList(ComparatorCompat.reversed(Purchase.BY_ORDER_TIME))
    }

    private fun callShowPurchase(purchase: Purchase) {
        view?.onExecuteShowPurchase(purchase)
    }

    private fun callViewSeats(purchase: Purchase) {
        view?.onExecuteViewSeats(purchase)
    }

    /**
     * A cancelable purchase is first confirmed by the view, through its cancel URL if it has one
     * or through a prompt otherwise. Any other purchase is deleted straight away.
     */
    private fun callDeletePurchase(purchase: Purchase) {
        if (purchase.isCancelable) {
            if (purchase.cancelUrl.isPresent) {
                view?.onHandleDeletePurchaseWithCancelUrl(purchase)
            } else {
                view?.onHandleDeletePurchaseWithPrompt(purchase)
            }
        } else {
            deletePurchase(purchase)
        }
    }
}
