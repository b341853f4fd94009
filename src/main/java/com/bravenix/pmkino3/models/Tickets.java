/*
 * Represents the reserved or bought seats of one performance as a Purchase, adding movie data,
 * cinema name, performance and seats; it is stored as JSON and passed as a Parcelable. A Builder
 * fills it either from a server order or from a confirmed reservation, in which case seat type and
 * price group names are looked up and copied onto each seat. Expiry and cancellation are computed
 * by comparing the performance start with the current time. Getters turn a null title, cinema
 * name, seat list or poster into empty values, and ensureKeys does the same for title and seats
 * before JSON is written.
 */
package com.bravenix.pmkino3.models;

import android.os.Parcel;
import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.annotation.OnPreJsonSerialize;
import com.bravenix.pmkino3.utils.Time;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZonedDateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Reserved or bought seats of one performance. Stored JSON always has the keys "movieTitle" and
 * "seats", which is how SharedPrefsStorage recognises tickets.
 */
@JsonObject
public class Tickets extends Purchase {

    public static final Creator<Tickets> CREATOR = new Creator<Tickets>() {
        @Override
        public Tickets createFromParcel(Parcel in) {
            return new Tickets(in);
        }

        @Override
        public Tickets[] newArray(int size) {
            return new Tickets[size];
        }
    };

    @JsonField(name = "movieId")
    long movieId;
    /**
     * Initialised to empty values, like seats, so both keys hold values even before ensureKeys
     * runs.
     */
    @JsonField(name = "movieTitle")
    String movieTitle = "";
    @JsonField(name = "movieLength")
    int movieLength;
    @JsonField(name = "posterUrl")
    String posterUrl;
    @JsonField(name = "cinemaName")
    String cinemaName;
    @JsonField(name = "performance")
    Performance performance;
    @JsonField(name = "seats")
    List<Seat> seats = new ArrayList<>();

    public Tickets() {
        // LoganSquare
    }

    private Tickets(Parcel in) {
        // Reads the Purchase fields first through super, then this class's fields in exactly the
        // order writeToParcel writes them.
        super(in);
        movieId = in.readLong();
        movieTitle = in.readString();
        movieLength = in.readInt();
        posterUrl = in.readString();
        cinemaName = in.readString();
        // Uses this class's class loader to resolve the Performance type.
        performance = in.readParcelable(Tickets.class.getClassLoader());
        seats = in.createTypedArrayList(Seat.CREATOR);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public long getMovieId() {
        return movieId;
    }

    public String getMovieTitle() {
        return movieTitle != null ? movieTitle : "";
    }

    /**
     * Running time in minutes, 0 when unknown.
     */
    public int getMovieLength() {
        return movieLength;
    }

    public Optional<String> getPosterUrl() {
        // Null and empty URLs both become empty.
        return TextUtils.isEmpty(posterUrl) ? Optional.empty() : Optional.of(posterUrl);
    }

    public String getCinemaName() {
        return cinemaName != null ? cinemaName : "";
    }

    @Override
    public Performance getPerformance() {
        return performance;
    }

    public List<Seat> getSeats() {
        return seats != null ? seats : Collections.emptyList();
    }

    /**
     * Content of the ticket's bar code: the ticket number (the concession scanner reads it back).
     */
    public String getBarCodePayload() {
        // Returns the purchase id, which the builder sets from the order id or from the
        // reservation's ticket id.
        return getId();
    }

    /**
     * The seats can be shown on the theatre's seat plan.
     */
    public boolean hasTheatre() {
        // Requires a performance with a theatre id and at least one seat, since otherwise there is
        // nothing to place on a plan.
        return performance != null && !TextUtils.isEmpty(performance.getTheatreId()) && !getSeats().isEmpty();
    }

    public boolean hasSeatWithConcession() {
        for (Seat seat : getSeats()) {
            if (seat.isConcession()) return true;
        }
        return false;
    }

    public boolean hasSeatWithFastLane() {
        for (Seat seat : getSeats()) {
            if (seat.isFastLane()) return true;
        }
        return false;
    }

    public boolean hasSeatWithSeatDelivery() {
        for (Seat seat : getSeats()) {
            if (seat.isSeatDelivery()) return true;
        }
        return false;
    }

    /**
     * Expired once the movie is over (start plus running time).
     */
    @Override
    public boolean isExpired() {
        ZonedDateTime start = start();
        // For example, a 20:00 start with a length of 120 ends at 22:00 and counts as expired once
        // now is past that. A negative length counts as 0, and a ticket with no known start never
        // expires.
        return start != null && start.plusMinutes(Math.max(0, movieLength)).isBefore(Time.zonedDateTimeNow());
    }

    /**
     * Until the performance starts a reservation can be cancelled, a bought ticket only through the
     * cinema's cancel page.
     */
    @Override
    public boolean isCancelable() {
        ZonedDateTime start = start();
        // Requires a known start that is still in the future. A reservation is then always
        // cancelable, a bought ticket only when it has a cancel URL.
        return start != null && start.isAfter(Time.zonedDateTimeNow()) && (!isBought() || getCancelUrl().isPresent());
    }

    @Override
    public boolean showInPurchaseList() {
        // Tickets without seats are left out of the purchase list.
        return !getSeats().isEmpty();
    }

    private ZonedDateTime start() {
        return performance != null ? performance.getStart() : null;
    }

    /**
     * Runs before JSON serialisation, so title and seats are written even when they were set to
     * null.
     */
    @OnPreJsonSerialize
    void ensureKeys() {
        if (movieTitle == null) movieTitle = "";
        if (seats == null) seats = new ArrayList<>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tickets)) return false;
        Tickets that = (Tickets) o;
        // Equal when the Purchase fields, movie data, performance id and start, and seat lists all
        // match. Seats compare by grid position only, and the performance object is compared only
        // through its id and start.
        return baseEquals(that)
                && movieId == that.movieId
                && movieLength == that.movieLength
                && Objects.equals(movieTitle, that.movieTitle)
                && Objects.equals(posterUrl, that.posterUrl)
                && Objects.equals(cinemaName, that.cinemaName)
                && Objects.equals(performance != null ? performance.getId() : null,
                        that.performance != null ? that.performance.getId() : null)
                && Objects.equals(start(), that.start())
                && getSeats().equals(that.getSeats());
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "Tickets{" + getId() + ", " + movieTitle + ", " + performance + ", " + getSeats().size() + " seats, bought="
                + isBought() + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, matching the private parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(movieId);
        dest.writeString(movieTitle);
        dest.writeInt(movieLength);
        dest.writeString(posterUrl);
        dest.writeString(cinemaName);
        dest.writeParcelable(performance, flags);
        // getSeats writes an empty list in place of null, so the reading side always gets a list
        // back.
        dest.writeTypedList(getSeats());
    }

    /**
     * Each Builder fills a single Tickets instance, and build returns that same instance, so
     * builder calls made after build still change it.
     */
    public static final class Builder {
        private final Tickets tickets = new Tickets();

        private Builder() {
        }

        /**
         * Takes over everything from a server order.
         */
        public Builder from(PurchaseTickets order) {
            // Fields are copied directly, and the seat list is copied into a new list so later
            // changes to the order's list don't reach these tickets.
            tickets.id = order.id;
            tickets.orderTime = order.orderTime;
            tickets.reservationName = order.reservationName;
            tickets.bought = order.bought;
            tickets.keepAfterExpiration = order.keepAfterExpiration;
            tickets.method = order.method;
            tickets.cancelUrl = order.cancelUrl;
            tickets.userId = order.userId;
            tickets.price = order.price;
            tickets.movieId = order.movieId;
            // A null title and null seats become empty values, matching the getters' defaults.
            tickets.movieTitle = order.movieTitle != null ? order.movieTitle : "";
            tickets.movieLength = order.movieLength;
            tickets.posterUrl = order.posterUrl;
            tickets.cinemaName = order.cinemaName;
            tickets.performance = order.performance;
            tickets.seats = order.seats != null ? new ArrayList<>(order.seats) : new ArrayList<>();
            return this;
        }

        public Builder orderTime(LocalDateTime orderTime) {
            tickets.orderTime = orderTime;
            return this;
        }

        /**
         * Takes ticket number, names, cancel page, performance, movie and seats from a confirmed
         * reservation (a null reservation is skipped). Any method but NOT_PAID means bought.
         */
        public Builder reservation(Reservation reservation, Cinema cinema, CartType method) {
            // A null method leaves both method and bought unchanged.
            if (method != null) {
                tickets.method = method.name();
                // For example, NOT_PAID gives bought false, and any other value gives true.
                tickets.bought = method != CartType.NOT_PAID;
            }
            if (cinema != null) {
                tickets.cinemaName = cinema.getName();
            }
            if (reservation != null) {
                tickets.id = reservation.getTicketId();
                tickets.reservationName = reservation.getReservationName();
                tickets.cancelUrl = reservation.getCancelUrl();
                tickets.performance = reservation.getPerformance();
                Movie movie = reservation.getMovie();
                tickets.movieId = movie.getId();
                tickets.movieTitle = movie.getTitle();
                tickets.movieLength = movie.getLength();
                // Stored as null when the movie has no poster, which getPosterUrl turns back into
                // an empty Optional.
                tickets.posterUrl = movie.getPosterUrl().orElse(null);
                // Seats are replaced by copies that carry display names taken from the seat types.
                tickets.seats = namedSeats(reservation.getSeats(), reservation.getSeatTypes());
            }
            return this;
        }

        public Builder price(float price) {
            tickets.price = price;
            return this;
        }

        public Builder userId(int userId) {
            tickets.userId = userId;
            return this;
        }

        public Tickets build() {
            // Returns the builder's own instance without copying it.
            return tickets;
        }

        /**
         * For each seat, looks up its type by seatTypeId and that type's price group by
         * priceGroupId, then copies the seat with those names wherever it lacks its own. An
         * unknown type or group passes null, which keeps the seat's own name. For example, a seat
         * with type "2" and no type name, where type "2" is named "Parquet", gets seatTypeName
         * "Parquet".
         */
        private static List<Seat> namedSeats(List<Seat> seats, Map<String, SeatType> seatTypes) {
            List<Seat> named = new ArrayList<>(seats.size());
            for (Seat seat : seats) {
                SeatType seatType = seatTypes != null ? seatTypes.get(seat.getSeatTypeId()) : null;
                String seatTypeName = seatType != null ? seatType.getName() : null;
                String priceGroupName = seatType != null
                        ? seatType.getPriceGroup(seat.getPriceGroupId()).map(PriceGroup::getName).orElse(null)
                        : null;
                named.add(seat.withNames(seatTypeName, priceGroupName));
            }
            return named;
        }
    }
}
