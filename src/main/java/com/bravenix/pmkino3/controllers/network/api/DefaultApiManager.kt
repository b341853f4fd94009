/*
 * Creates Retrofit clients for a cinema-selection service and for one chosen cinema's API, and
 * turns each endpoint into an RxJava Single that unwraps the response into a model. Callers must
 * call initializeSelector before getCinemas, and initializeForCinema before any other request;
 * otherwise reading the lateinit fields throws UninitializedPropertyAccessException. Two OkHttp
 * clients are built lazily from the factory: a default one with 20000 and a high-priority one with
 * 40000. Checkout, cart retrieval and sales statistics use the high-priority client. When the
 * object is constructed, it asks storage whether the server API changed and evicts the HTTP cache
 * if so.
 */
package com.bravenix.pmkino3.controllers.network.api

import com.github.aurae.retrofit2.LoganSquareConverterFactory
import com.bravenix.pmkino3.controllers.api.Api
import com.bravenix.pmkino3.controllers.api.Selector
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider
import com.bravenix.pmkino3.controllers.network.OkHttpClientFactory
import com.bravenix.pmkino3.controllers.storage.Storage
import com.bravenix.pmkino3.models.AttendanceStats
import com.bravenix.pmkino3.models.Cart
import com.bravenix.pmkino3.models.CartItemType
import com.bravenix.pmkino3.models.CartType
import com.bravenix.pmkino3.models.Cinema
import com.bravenix.pmkino3.models.CinemaStaticUrl
import com.bravenix.pmkino3.models.CustomerCard
import com.bravenix.pmkino3.models.CustomerCardHistory
import com.bravenix.pmkino3.models.FeesDeposit
import com.bravenix.pmkino3.models.Movie
import com.bravenix.pmkino3.models.Passbook
import com.bravenix.pmkino3.models.PaymentOption
import com.bravenix.pmkino3.models.Performance
import com.bravenix.pmkino3.models.Purchase
import com.bravenix.pmkino3.models.Reservation
import com.bravenix.pmkino3.models.SalesStats
import com.bravenix.pmkino3.models.Seat
import com.bravenix.pmkino3.models.SeatCoordinates
import com.bravenix.pmkino3.models.SelectorUrl
import com.bravenix.pmkino3.models.SinglePerformance
import com.bravenix.pmkino3.models.Theatre
import com.bravenix.pmkino3.models.User
import com.bravenix.pmkino3.models.Voucher
import com.bravenix.pmkino3.models.api.CacheControl
import com.bravenix.pmkino3.models.api.CheckoutCart
import com.bravenix.pmkino3.models.api.CreatePassbook
import com.bravenix.pmkino3.models.api.Credentials
import com.bravenix.pmkino3.models.api.DeleteReservation
import com.bravenix.pmkino3.models.api.DeleteUser
import com.bravenix.pmkino3.models.api.EmailOnly
import com.bravenix.pmkino3.models.api.GetAttendanceStats
import com.bravenix.pmkino3.models.api.GetInfo
import com.bravenix.pmkino3.models.api.GetPrices
import com.bravenix.pmkino3.models.api.GetSalesStats
import com.bravenix.pmkino3.models.api.GetTheatre
import com.bravenix.pmkino3.models.api.NewReservation
import com.bravenix.pmkino3.models.api.PaymentLink
import com.bravenix.pmkino3.models.api.PerformanceInfo
import com.bravenix.pmkino3.models.api.ReservationInfo
import com.bravenix.pmkino3.models.api.RetrieveCart
import com.bravenix.pmkino3.models.api.SendPushNotification
import com.bravenix.pmkino3.models.api.UpdateReservation
import com.bravenix.pmkino3.models.exception.ApiException
import com.bravenix.pmkino3.utils.Strings
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function3
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import timber.log.Timber
import java.util.LinkedList
import okhttp3.OkHttpClient

class DefaultApiManager(
        private val cinemaInfoProvider: CinemaInfoProvider,
        private val httpClientFactory: OkHttpClientFactory,
        private val storage: Storage)
    : ApiManager {
    /**
     * Created on first access and shared by the selector and the regular cinema API.
     */
    override val httpClient: OkHttpClient by lazy {
        httpClientFactory.newClient(TIMEOUT_DEFAULT_MS)
    }
    /**
     * Used only by apiHighPriority, so only the calls made through that field get the longer
     * value.
     */
    private val httpClientHighPriority: OkHttpClient by lazy {
        httpClientFactory.newClient(TIMEOUT_HIGH_PRIORITY_MS)
    }
    /**
     * Assigned only by initializeSelector; it is replaced each time that method runs.
     */
    protected lateinit var selector: Selector
    /**
     * api and apiHighPriority are always reassigned together, so both always point at the same
     * cinema. Singles returned before a reassignment keep the old instance.
     */
    protected lateinit var api: Api
    protected lateinit var apiHighPriority: Api

    /**
     * Runs during construction, after the property initializers above it, so storage and
     * httpClientFactory are already set.
     */
    init {
        init()
    }

    override fun getCinemas(): Single<List<Cinema>> {
        // Flattens the cinema list and sorts it with Cinema.ALPHABETICALLY; an empty list gives an
        // empty result rather than an error.
        return selector.cinemas
                .flatMapObservable { Observable.fromIterable(it.cinemas) }
                .toSortedList(Cinema.ALPHABETICALLY)
    }

    override fun getCinema(): Single<Cinema> {
        return api.cinema.map { it.get() }
    }

    override fun getFeesDeposit(): Single<FeesDeposit> {
        return api.fees.map { it.deposit }
    }

    override fun getPurchases(): Single<List<Purchase>> {
        return api.purchases.map { it.getPurchases() }
    }

    override fun getCustomerCard(): Single<CustomerCard> {
        return api.customerCard.map { it.customerCard }
    }

    override fun getCustomerCardHistory(): Single<MutableList<CustomerCardHistory>> {
        return api.customerCardHistory.map { it.entries }
    }

    override fun getUser(): Single<User> {
        return getUser(CacheControl.DEFAULT)
    }

    override fun getPaymentOptions(): Single<List<PaymentOption>> {
        // Same flatten-and-sort pattern as getCinemas, using PaymentOption.ALPHABETICALLY.
        return api.paymentOptions
                .flatMapObservable { Observable.fromIterable(it.options) }
                .toSortedList(PaymentOption.ALPHABETICALLY)
                // an HTTP 405 from the server means no payment options
                .onErrorResumeNext {
                    // Only an ApiException with HTTP status 405 becomes an empty list. Every other
                    // error, including other ApiException statuses, is passed on unchanged.
                    when(it) {
                        is ApiException -> when {
                            it.response.httpStatus == 405 -> Single.just(emptyList())
                            else -> Single.error(it)
                        }
                        else -> Single.error(it)
                    }
                }
    }

    private fun init() {
        // handleServerApiChange returning true makes the factory evict its cache before any client
        // is used.
        if(storage.handleServerApiChange()) {
            Timber.d("App updated")
            httpClientFactory.evictCache()
        }
    }
    
    /**
     * Shared by the selector and both cinema APIs. The RxJava2 adapter lets interface methods
     * return Single, and LoganSquare converts the JSON bodies.
     */
    private fun newRetrofitBuilder(baseUrl: String, httpClient: OkHttpClient): Retrofit.Builder
            = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(LoganSquareConverterFactory.create())

    override fun initializeSelector(selectorUrl: SelectorUrl) {
        selector = newRetrofitBuilder(selectorUrl.url, httpClient).build().create(Selector::class.java)
    }

    override fun initializeForCinema(cinema: Cinema) {
        // Both interfaces use the same base URL and differ only in which OkHttp client carries
        // their calls.
        api = newRetrofitBuilder(cinema.urlForceLoadBalancing, httpClient).build().create(Api::class.java)
        apiHighPriority = newRetrofitBuilder(cinema.urlForceLoadBalancing, httpClientHighPriority).build().create(Api::class.java)
    }

    /**
     * Depends on cinemaInfoProvider rather than on initializeForCinema, so it can work or fail
     * independently of whether api is set.
     */
    override fun formatStaticUrl(url: CinemaStaticUrl): String {
        val cinema = cinemaInfoProvider.cinema
        if (!cinema.isPresent) {
            throw RuntimeException("can't call DefaultApiManager#formatStaticUrl without an active Cinema")
        }
        // The format puts "static/" directly after the base URL with no separator, so the base URL
        // must end in a slash. For example, base "host/" and id 7 give "host/static/7".
        return Strings.format(STATIC_URL_FORMAT, cinema.get().urlForceLoadBalancing, url.id)
    }

    override fun getMovies(cacheControl: CacheControl): Single<List<Movie>> {
        // The raw value of the cache-control enum is what gets sent to the server.
        return api.getMovies(cacheControl.`val`).map { it.movies }
    }

    override fun getMovie(movieId: Long): Single<Movie> {
        return api.getMovie(movieId).map { it.get() }
    }

    override fun getPerformance(id: String): Single<SinglePerformance> {
        return api.getPerformance(id).map { it.performance }
    }

    override fun getTheatre(theatreId: String, performanceId: String?, roomId: Int?): Single<Theatre> {
        // performanceId and roomId may be null and are passed through unchanged.
        return api.getTheatreInfo(theatreId, performanceId, roomId).map { it.createTheatre() }
    }

    override fun getPerformanceFullInfo(performance: Performance): Single<PerformanceInfo> {
        val performanceId = performance.id
        val theatreId = performance.theatreId
        // Emits only once all three requests succeed; if any one fails, the whole Single fails
        // with that error and no partial PerformanceInfo is built.
        return Single.zip(
                api.getInfo(performanceId),
                api.getTheatreInfo(theatreId),
                api.getPrices(performanceId)
                , Function3 { info: GetInfo, theatre: GetTheatre, prices: GetPrices ->
            PerformanceInfo(info, theatre, prices)
        })
    }

    override fun getOccupancy(performance: Performance): Single<List<Seat>> {
        return api.getOccupancy(performance.id).map { it.seats }
    }

    override fun newReservation(performance: Performance, seats: List<Seat>): Single<ReservationInfo> {
        // The 10-minute lock time is sent to the server in the request.
        val reservation = NewReservation(performance, seats, RESERVATION_LOCKTIME_MINUTES)
        return api.newReservation(reservation).map {
            // The expiry is computed from the device clock when the response is mapped. For a
            // response handled at 12:00 it is 12:10, slightly later than the server's own lock
            // start. A null reservationName, row or col throws inside map and surfaces as a Single
            // error. A null movedSeats becomes false, and null seats becomes an empty list.
            ReservationInfo(
                    it.reservationName!!,
                    it.totalPrice,
                    it.total,
                    it.amount,
                    it.fee,
                    ZonedDateTime.now().plusMinutes(RESERVATION_LOCKTIME_MINUTES.toLong()),
                    it.movedSeats ?: false,
                    it.seats?.map { SeatCoordinates(it.row!! as Integer, it.col!! as Integer) } ?: LinkedList())
        }
    }

    override fun updateReservation(reservation: Reservation): Single<ReservationInfo> {
        // A null reservationName is sent as an empty string.
        return api.updateReservation(reservation.reservationName
                ?: "", UpdateReservation(reservation, RESERVATION_LOCKTIME_MINUTES)).map {
            // Same mapping as newReservation, so the expiry is again reset to now plus 10 minutes
            // on every update; changes to one mapping need the same change in the other.
            ReservationInfo(
                    it.reservationName!!,
                    it.totalPrice,
                    it.total,
                    it.amount,
                    it.fee,
                    ZonedDateTime.now().plusMinutes(RESERVATION_LOCKTIME_MINUTES.toLong()),
                    it.movedSeats ?: false,
                    it.seats?.map { SeatCoordinates(it.row!! as Integer, it.col!! as Integer) } ?: LinkedList())
        }
    }

    override fun deleteReservation(reservation: Reservation): Single<Boolean> {
        // Always uses NOT_PAID with the flag false; cancelReservation differs by passing the
        // caller's CartType and true.
        val request = DeleteReservation(reservation.performance.id, CartType.NOT_PAID, false)
        // A null reservationName is sent as "-", unlike updateReservation, which sends an empty
        // string.
        return api.deleteReservation(reservation.reservationName ?: "-", request).map { it.isSuccess }
    }

    override fun cancelReservation(reservationName: String, performanceId: String, method: CartType): Single<Boolean> {
        val request = DeleteReservation(performanceId, method, true)
        return api.deleteReservation(reservationName, request).map { it.isSuccess }
    }

    override fun checkoutCartWithTicket(cartType: CartType, cart: Cart, name: String?, email: String?): Single<RetrieveCart.Response.Item.CartItemResponse> {
        // Goes through the high-priority client and returns only the cart item whose type is
        // PAY_FOR_TICKETS.
        return apiHighPriority.checkoutCart(CheckoutCart(cartType, cart.items, name, email))
                .map { it.findCartItem(CartItemType.PAY_FOR_TICKETS) }
    }

    override fun retrieveCart(asyncRequestId: String): Single<RetrieveCart.Response> {
        // Also high-priority; the request wraps only the asynchronous request id.
        return apiHighPriority.retrieveCart(RetrieveCart.Request(asyncRequestId))
    }

    override fun getVoucher(voucherId: String): Single<Voucher> {
        // The voucherId is passed again so the response can return the matching voucher.
        return api.getVoucher(voucherId).map { it.getVoucher(voucherId) }
    }

    override fun createPassbook(request: CreatePassbook.Request): Single<Passbook> {
        return api.createPassbook(request).map { it.passbook }
    }

    /**
     * getUser() without arguments delegates here with CacheControl.DEFAULT.
     */
    override fun getUser(cacheControl: CacheControl): Single<User> {
        return api.getUser(cacheControl.`val`).map { it.user }
    }

    override fun deleteUser(email: String): Single<Boolean> {
        return api.deleteUser(DeleteUser(email)).map { it.isSuccess }
    }

    override fun newUser(user: User): Single<String> {
        return api.newUser(user).map { it.customerNumber }
    }

    override fun updateUser(user: User): Single<Boolean> {
        return api.updateUser(user).map { it.isSuccess }
    }

    override fun sendUserVerify(): Single<Boolean> {
        return api.sendUserVerify().map { it.isSuccess }
    }

    override fun resetPassword(email: String): Single<Boolean> {
        return api.resetPassword(EmailOnly(email)).map { it.isSuccess }
    }

    override fun login(credentials: Credentials): Single<User> {
        return api.login(credentials).map { it.user }
    }

    override fun sendPushNotification(request: SendPushNotification): Single<Boolean> {
        return api.sendPushNotification(request).map { it.isSuccess }
    }

    override fun newPaymentLink(paymentInfo: CheckoutCart): Single<PaymentLink> {
        // The response is returned as is, with no unwrapping.
        return api.checkoutCartWithExternalPayment(paymentInfo)
    }

    override fun getAttendanceOnDate(date: LocalDate): Single<AttendanceStats> {
        return api.getAttendanceStats(GetAttendanceStats(date))
    }

    override fun getSalesStatsInRange(fromDate: LocalDate, toDate: LocalDate): Single<List<SalesStats>> {
         // Uses the high-priority client and unwraps the data list from the response.
         return apiHighPriority.getSalesStats(GetSalesStats.Request(fromDate, toDate)).map { it.data }
    }

    companion object {
        private const val TIMEOUT_DEFAULT_MS = 20000L
        private const val TIMEOUT_HIGH_PRIORITY_MS = 40000L
        /**
         * Public and not const. It sets both the lock time sent to the server and the local expiry
         * computed in the reservation mappings.
         */
        val RESERVATION_LOCKTIME_MINUTES = 10
        /**
         * The two {} slots take the cinema base URL and the static URL id, in that order.
         */
        private const val STATIC_URL_FORMAT = "{}static/{}"
    }
}
