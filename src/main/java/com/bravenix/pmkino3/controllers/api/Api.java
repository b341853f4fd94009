/*
 * Retrofit description of the cinema server's HTTP endpoints. Each method maps to a path relative
 * to the base URL and returns an RxJava Single that emits the parsed response or fails. Path
 * parameters are substituted into the URL, @Query values are appended, @Header values are sent
 * with each call, and @Body objects are serialized as the request body.
 */
package com.bravenix.pmkino3.controllers.api;

import com.bravenix.pmkino3.models.AttendanceStats;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.api.ApiResponse;
import com.bravenix.pmkino3.models.api.CheckoutCart;
import com.bravenix.pmkino3.models.api.CreatePassbook;
import com.bravenix.pmkino3.models.api.Credentials;
import com.bravenix.pmkino3.models.api.DeleteReservation;
import com.bravenix.pmkino3.models.api.DeleteUser;
import com.bravenix.pmkino3.models.api.EmailOnly;
import com.bravenix.pmkino3.models.api.GetAttendanceStats;
import com.bravenix.pmkino3.models.api.GetCinema;
import com.bravenix.pmkino3.models.api.GetCustomerCard;
import com.bravenix.pmkino3.models.api.GetCustomerCardHistory;
import com.bravenix.pmkino3.models.api.GetFees;
import com.bravenix.pmkino3.models.api.GetInfo;
import com.bravenix.pmkino3.models.api.GetMovie;
import com.bravenix.pmkino3.models.api.GetMovies;
import com.bravenix.pmkino3.models.api.GetOccupancy;
import com.bravenix.pmkino3.models.api.GetPaymentOptions;
import com.bravenix.pmkino3.models.api.GetPerformance;
import com.bravenix.pmkino3.models.api.GetPrices;
import com.bravenix.pmkino3.models.api.GetPurchases;
import com.bravenix.pmkino3.models.api.GetReservation;
import com.bravenix.pmkino3.models.api.GetSalesStats;
import com.bravenix.pmkino3.models.api.GetTheatre;
import com.bravenix.pmkino3.models.api.GetVoucher;
import com.bravenix.pmkino3.models.api.NewReservation;
import com.bravenix.pmkino3.models.api.NewUserResponse;
import com.bravenix.pmkino3.models.api.PaymentLink;
import com.bravenix.pmkino3.models.api.RetrieveCart;
import com.bravenix.pmkino3.models.api.SendPushNotification;
import com.bravenix.pmkino3.models.api.UpdateReservation;
import com.bravenix.pmkino3.models.api.UserResponse;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The cinema's service, relative to Cinema.getUrlForceLoadBalancing(). Reads that carry a JSON
 * request body are POSTs.
 */
public interface Api {

    @GET("cinema")
    Single<GetCinema> getCinema();

    @GET("fees")
    Single<GetFees> getFees();

    @GET("purchases")
    Single<GetPurchases> getPurchases();

    @GET("customercard")
    Single<GetCustomerCard> getCustomerCard();

    @GET("customercard/history")
    Single<GetCustomerCardHistory> getCustomerCardHistory();

    @GET("paymentoptions")
    Single<GetPaymentOptions> getPaymentOptions();

    /**
     * The caller chooses the Cache-Control header for each request, so one endpoint serves both
     * cached and network-only reads; a null value leaves the header out.
     */
    @GET("movies")
    Single<GetMovies> getMovies(@Header("Cache-Control") String cacheControl);

    @GET("movies/{movieId}")
    Single<GetMovie> getMovie(@Path("movieId") long movieId);

    @GET("performances/{performanceId}")
    Single<GetPerformance> getPerformance(@Path("performanceId") String performanceId);

    /**
     * Both overloads hit the same path. This one appends performanceId and roomId as query
     * parameters, and Retrofit leaves out either one when it is null. Example: theatre "t1",
     * performance "p9" and a null room give theatres/t1?performanceId=p9.
     */
    @GET("theatres/{theatreId}")
    Single<GetTheatre> getTheatreInfo(@Path("theatreId") String theatreId,
                                      @Query("performanceId") String performanceId,
                                      @Query("roomId") Integer roomId);

    @GET("theatres/{theatreId}")
    Single<GetTheatre> getTheatreInfo(@Path("theatreId") String theatreId);

    @GET("performances/{performanceId}/info")
    Single<GetInfo> getInfo(@Path("performanceId") String performanceId);

    @GET("performances/{performanceId}/prices")
    Single<GetPrices> getPrices(@Path("performanceId") String performanceId);

    @GET("performances/{performanceId}/occupancy")
    Single<GetOccupancy> getOccupancy(@Path("performanceId") String performanceId);

    /**
     * Reservations are created here and then addressed by reservationName in updateReservation and
     * deleteReservation.
     */
    @POST("reservations")
    Single<GetReservation> newReservation(@Body NewReservation reservation);

    @PUT("reservations/{reservationName}")
    Single<GetReservation> updateReservation(@Path("reservationName") String reservationName,
                                             @Body UpdateReservation reservation);

    @HTTP(method = "DELETE", path = "reservations/{reservationName}", hasBody = true)
    Single<ApiResponse> deleteReservation(@Path("reservationName") String reservationName,
                                          @Body DeleteReservation request);

    @POST("cart/checkout")
    Single<RetrieveCart.Response> checkoutCart(@Body CheckoutCart cart);

    @POST("cart/retrieve")
    Single<RetrieveCart.Response> retrieveCart(@Body RetrieveCart.Request request);

    /**
     * Takes the same CheckoutCart as checkoutCart, but the server answers with a PaymentLink
     * instead of the cart result.
     */
    @POST("cart/payment")
    Single<PaymentLink> checkoutCartWithExternalPayment(@Body CheckoutCart cart);

    @GET("vouchers/{voucherId}")
    Single<GetVoucher> getVoucher(@Path("voucherId") String voucherId);

    @POST("passbook")
    Single<CreatePassbook> createPassbook(@Body CreatePassbook.Request request);

    /**
     * Cache-Control works as in getMovies; DefaultAuthManager's refresh path asks for the user
     * with CacheControl.FORCE_NETWORK.
     */
    @GET("user")
    Single<UserResponse> getUser(@Header("Cache-Control") String cacheControl);

    @POST("user/login")
    Single<UserResponse> login(@Body Credentials credentials);

    @POST("user")
    Single<NewUserResponse> newUser(@Body User user);

    @PUT("user")
    Single<ApiResponse> updateUser(@Body User user);

    @HTTP(method = "DELETE", path = "user", hasBody = true)
    Single<ApiResponse> deleteUser(@Body DeleteUser request);

    @POST("user/verify")
    Single<ApiResponse> sendUserVerify();

    @POST("user/password/reset")
    Single<ApiResponse> resetPassword(@Body EmailOnly request);

    @POST("push")
    Single<ApiResponse> sendPushNotification(@Body SendPushNotification request);

    @POST("stats/attendance")
    Single<AttendanceStats> getAttendanceStats(@Body GetAttendanceStats request);

    @POST("stats/sales")
    Single<GetSalesStats> getSalesStats(@Body GetSalesStats.Request request);
}
