/*
 * Drives the concession seat-selection screen: setup checks that the current cinema has
 * concessions enabled, then loads the user's ticket purchases that have a seat with concessions
 * and hands a sorted list to the view. Signed-in users fetch purchases from the API and guests
 * read them from local storage. Without a connection the presenter watches the network state
 * stream and re-runs setup once it reports CONNECTED. Scan and next requests go ahead only when a
 * current user is present, and next builds a booking URL from the selected ticket and seat. Every
 * subscription goes into one composite that is cleared on destroy.
 */
package com.bravenix.pmkino3.views.main.concession.seat

import com.annimon.stream.Optional
import com.bravenix.pmkino3.AppComponent
import com.bravenix.pmkino3.controllers.auth.AuthManager
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider
import com.bravenix.pmkino3.controllers.event.EventStream
import com.bravenix.pmkino3.controllers.network.NetworkManager
import com.bravenix.pmkino3.controllers.network.api.ApiManager
import com.bravenix.pmkino3.controllers.storage.Storage
import com.bravenix.pmkino3.models.Purchase
import com.bravenix.pmkino3.models.SeatSelectData
import com.bravenix.pmkino3.models.Tickets
import com.bravenix.pmkino3.models.User
import com.bravenix.pmkino3.models.exception.ApiException
import com.bravenix.pmkino3.models.mvp.AppPresenter
import com.bravenix.pmkino3.models.network.NetworkState
import com.bravenix.pmkino3.views.main.concession.scan.ConcessionScannerMvp
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class SeatSelectPresenter : AppPresenter<SeatSelectMvp.ArticleBookingView>(), SeatSelectMvp.ArticleBookingPresenter
{

    // Failure reasons given to the view: the first two come from requestNext, and SYNC_GUEST_USER
    // is sent when purchases can only be read from local storage.
    enum class Error
    {
        TICKET_NOT_SELECTED, SEAT_NOT_SELECTED, SYNC_GUEST_USER
    }



    @Inject internal lateinit var api: ApiManager
    @Inject internal lateinit var auth: AuthManager
    @Inject internal lateinit var cinemaInfoProvider: CinemaInfoProvider
    @Inject internal lateinit var storage: Storage
    @Inject internal lateinit var network: NetworkManager

    @Inject
    lateinit var eventStream: EventStream

//::INJECT


    private val subscriptions  = CompositeDisposable()
    // The network watcher is held on its own so it can be disposed as soon as a connection
    // returns, while the composite still clears it on destroy.
    private var disNetState: Disposable? = null
    // Disposes any previous watcher before storing the new one; the argument must not be null
    // because of the !! on the add.
    private fun setDisNetState(disNetState: Disposable?) {
        this.disNetState?.dispose()
        subscriptions.add(disNetState!!)
        this.disNetState = disNetState
    }


//LIFECYCLE
    override fun onCreateComponent(component: AppComponent) {
        super.onCreateComponent(component)
        // Injection has to run here, before setup or any request touches the lateinit fields,
        // which throw if read uninitialised.
        component.inject(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes every subscription, including a pending delayed preload and the
        // network watcher, so no callback reaches the view afterwards.
        subscriptions.clear()
    }

    override fun requestSetup() {
        // If no cinema is present, nothing happens: the view is neither loaded nor disabled.
        val cinema = cinemaInfoProvider.cinema
        cinema.executeIfPresent({
            if (it.modules.concessions) {
                getTickets()

                if (it.onlineBookingUrl != null) {
                    // The booking page is preloaded two seconds after setup, and the view is
                    // null-checked because it may have detached by then.
                    subscriptions.add(
                        Completable.complete()
                            .delay(2, TimeUnit.SECONDS)
                            .compose(asyncCompletable())
                            .subscribe { view?.onPreloadBookingWebView(it.onlineBookingUrl) })
                }

            } else
                view!!.onDisabled()
        })
    }


//PRESENTER

    override fun requestScanTicket() {
        val optionalUser = auth.currentUser()
        // When the user is missing, the helper has already shown the not-signed-in error, so the
        // request just ends.
        if (!guaranteeUserValid(optionalUser)) {
            return
        }
        view!!.onRequestScanTicketSuccess()
    }

    override fun requestScanSeat(data: SeatSelectData) {
        val optionalUser = auth.currentUser()
        if (!guaranteeUserValid(optionalUser)) {
            return
        }
        view!!.onRequestScanSeatSuccess(data)
    }

    override fun requestNext(data: SeatSelectData?) {
        val optionalUser = auth.currentUser()
        if (!guaranteeUserValid(optionalUser)) {
            return
        }

        // A null selection is reported as no ticket chosen.
        if (data != null) {

            val cinema = cinemaInfoProvider.cinema.get()

            // Validity depends on the cinema's seat-scan module flag, so whether a seat is
            // required varies by cinema.
            if (data.isValid(cinema.modules.concessionsSeatScan)) {
                // Example: base "B/", ticket id 42, row "5" and no column gives
                // "B/concession/42?row=5&col="; a missing row or column becomes an empty value
                // rather than "null".
                val url = String.format("%sconcession/%s?row=%s&col=%s",
                    cinema.onlineBookingUrl, data.ticketId, data.seatRow ?: "", data.seatColumn ?: "")
                view!!.onRedirectToBooking(url)

            } else {
                // States other than the two scan steps report nothing to the view.
                when (data.getState(cinema.modules.concessionsSeatScan)) {
                    ConcessionScannerMvp.State.SCAN_TICKET -> view!!.onRequestNextFailed(Error.TICKET_NOT_SELECTED, data)
                    ConcessionScannerMvp.State.SCAN_SEAT -> view!!.onRequestNextFailed(Error.SEAT_NOT_SELECTED, data)
                    else -> {
                    }
                }
            }

        } else
            view!!.onRequestNextFailed(Error.TICKET_NOT_SELECTED, null)
    }

    private fun getTickets() {
        val user = auth.currentUser()
        if (!guaranteeUserValid(user)) {
            return
        }

        if (network.isConnected) {

            // Both branches keep only tickets with a seated concession, map each one to Data and
            // sort with Data.comparator, so the view gets the same list shape either way.
            when (user.get().isGuest) {
                false -> {
                    subscriptions.add(
                        api.getPurchases()
                            .toObservable()
                            .flatMapIterable<Purchase> { it }
                            .filter { it is Tickets }
                            .map { it as Tickets }
                            .filter { it.hasSeatWithConcession() }
                            .map<Data> { Data.create(it) }
                            .toSortedList(Data.comparator)
                            .compose<List<Data>>(asyncSingle())
                            .compose<List<Data>>(handleLoadingSingle())
                            .subscribe({
                                view!!.onListUpdated(
                                    it,
                                    cinemaInfoProvider.cinema.get().modules.concessionsSeatScan
                                )
                            }, {
                                Timber.e(it, "Purchase load error")

                                // An HTTP 403 from the API is treated as a lost sign-in; any other
                                // failure is shown as a sync error.
                                if (it is ApiException && it.response.code == 403) {
                                    view!!.onErrorNotSignedIn()

                                } else
                                    view!!.onErrorTicketSync()
                            }))

                }
                true -> {
                    subscriptions.add(
                        storage.storedPurchases(user.get())
                            .flatMapIterable<Purchase>{ it }
                            .filter { it is Tickets }
                            .map { it as Tickets }
                            .filter { it.hasSeatWithConcession() }
                            .map { Data.create(it) }
                            .toSortedList(Data.comparator)
                            .compose<List<Data>>(asyncSingle())
                            .compose<List<Data>>(handleLoadingSingle())
                            .subscribe({
                                view!!.onListUpdated(
                                    it,
                                    cinemaInfoProvider.cinema.get().modules.concessionsSeatScan
                                )
                            }, {
                                Timber.e(it, "Purchase load error")
                                view!!.onErrorTicketLoad()
                            }))

                    // This runs right away, not after the stored list arrives, so the guest notice
                    // appears while loading is still under way.
                    view!!.onSyncNotPossible(Error.SYNC_GUEST_USER)
                }
            }

        } else {
            // When offline, the presenter watches network state, and only while the view is
            // attached.
            setDisNetState(
                network.networkState()
                    .compose(ifViewAttachedObservable())
                    .compose(asyncObservable())
                    .subscribe({ this.networkStateChanged(it) }, { Timber.e(it, "Network state error") }))
            view?.onErrorNetworkRequired()
        }
    }

    fun networkStateChanged(state: NetworkState) {
        if (state === NetworkState.CONNECTED) {
            // Watching stops first so that later state changes do not re-run setup; setup then
            // reloads tickets and schedules the preload again. Other states are ignored, and the
            // watcher keeps running.
            disNetState?.dispose()

            view?.onNetworkAvailable()
            requestSetup()
        }
    }



//HELPERS


    private fun guaranteeUserValid(optionalUser: Optional<User>): Boolean {

        // Only presence is checked, so a guest user passes.
        if (optionalUser.isPresent) {
            return true

        } else {
            view!!.onErrorNotSignedIn()
            return false
        }
    }
}
