package com.bravenix.pmkino3.controllers.network.api

import com.bravenix.pmkino3.models.AttendanceStats
import com.bravenix.pmkino3.models.Cart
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
import com.bravenix.pmkino3.models.SelectorUrl
import com.bravenix.pmkino3.models.SinglePerformance
import com.bravenix.pmkino3.models.Theatre
import com.bravenix.pmkino3.models.User
import com.bravenix.pmkino3.models.Voucher
import com.bravenix.pmkino3.models.api.CacheControl
import com.bravenix.pmkino3.models.api.CheckoutCart
import com.bravenix.pmkino3.models.api.CreatePassbook
import com.bravenix.pmkino3.models.api.Credentials
import com.bravenix.pmkino3.models.api.PaymentLink
import com.bravenix.pmkino3.models.api.PerformanceInfo
import com.bravenix.pmkino3.models.api.ReservationInfo
import com.bravenix.pmkino3.models.api.RetrieveCart
import com.bravenix.pmkino3.models.api.SendPushNotification
import io.reactivex.Single
import okhttp3.OkHttpClient
import org.threeten.bp.LocalDate

/**
 * The app's access to the server. initializeSelector must run before getCinemas, and
 * initializeForCinema before every other call.
 */
interface ApiManager {
    val httpClient: OkHttpClient

    fun initializeSelector(selectorUrl: SelectorUrl)
    fun initializeForCinema(cinema: Cinema)
    fun formatStaticUrl(url: CinemaStaticUrl): String

    fun getCinemas(): Single<List<Cinema>>
    fun getCinema(): Single<Cinema>
    fun getFeesDeposit(): Single<FeesDeposit>
    fun getPaymentOptions(): Single<List<PaymentOption>>

    fun getMovies(cacheControl: CacheControl): Single<List<Movie>>
    fun getMovie(movieId: Long): Single<Movie>
    fun getPerformance(id: String): Single<SinglePerformance>
    fun getTheatre(theatreId: String, performanceId: String?, roomId: Int?): Single<Theatre>
    fun getPerformanceFullInfo(performance: Performance): Single<PerformanceInfo>
    fun getOccupancy(performance: Performance): Single<List<Seat>>

    fun newReservation(performance: Performance, seats: List<Seat>): Single<ReservationInfo>
    fun updateReservation(reservation: Reservation): Single<ReservationInfo>
    fun deleteReservation(reservation: Reservation): Single<Boolean>
    fun cancelReservation(reservationName: String, performanceId: String, method: CartType): Single<Boolean>
    fun checkoutCartWithTicket(cartType: CartType, cart: Cart, name: String?, email: String?): Single<RetrieveCart.Response.Item.CartItemResponse>
    fun retrieveCart(asyncRequestId: String): Single<RetrieveCart.Response>
    fun newPaymentLink(paymentInfo: CheckoutCart): Single<PaymentLink>
    fun getVoucher(voucherId: String): Single<Voucher>
    fun getPurchases(): Single<List<Purchase>>
    fun createPassbook(request: CreatePassbook.Request): Single<Passbook>

    fun getUser(): Single<User>
    fun getUser(cacheControl: CacheControl): Single<User>
    fun login(credentials: Credentials): Single<User>
    fun newUser(user: User): Single<String>
    fun updateUser(user: User): Single<Boolean>
    fun deleteUser(email: String): Single<Boolean>
    fun sendUserVerify(): Single<Boolean>
    fun resetPassword(email: String): Single<Boolean>
    fun getCustomerCard(): Single<CustomerCard>
    fun getCustomerCardHistory(): Single<MutableList<CustomerCardHistory>>

    fun sendPushNotification(request: SendPushNotification): Single<Boolean>
    fun getAttendanceOnDate(date: LocalDate): Single<AttendanceStats>
    fun getSalesStatsInRange(fromDate: LocalDate, toDate: LocalDate): Single<List<SalesStats>>
}
