package com.bravenix.pmkino3.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import org.threeten.bp.LocalDateTime;

import java.util.List;

/**
 * A ticket order as listed by the server ("orders" of GetPurchases); turned into {@link Tickets}
 * by {@link Tickets.Builder#from(PurchaseTickets)}. Keys as in Tickets.
 */
@JsonObject
public final class PurchaseTickets {

    @JsonField(name = "id")
    String id;
    @JsonField(name = "orderTime")
    LocalDateTime orderTime;
    @JsonField(name = "reservationName")
    String reservationName;
    @JsonField(name = "bought")
    boolean bought;
    @JsonField(name = "keepAfterExpiration")
    boolean keepAfterExpiration;
    @JsonField(name = "method")
    String method;
    @JsonField(name = "cancelUrl")
    String cancelUrl;
    @JsonField(name = "userId")
    int userId;
    @JsonField(name = "price")
    float price;
    @JsonField(name = "movieId")
    long movieId;
    @JsonField(name = "movieTitle")
    String movieTitle;
    @JsonField(name = "movieLength")
    int movieLength;
    @JsonField(name = "posterUrl")
    String posterUrl;
    @JsonField(name = "cinemaName")
    String cinemaName;
    @JsonField(name = "performance")
    Performance performance;
    @JsonField(name = "seats")
    List<Seat> seats;
}
