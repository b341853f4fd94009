/*
 * Holds a seat booking for a performance and a movie, together with optional seat types, ticket
 * counts, name, ticket and cancel data, a bought flag, prices and a deadline. The secondary
 * constructor builds the PriceInfo from five floats. writeToParcel and Creator.createFromParcel
 * mirror each other field by field. The nullable map and priceInfo get a 0/1 marker, while
 * ticketCounts relies on writeParcelable's own null handling.
 */
package com.bravenix.pmkino3.models

import android.os.Parcel
import android.os.Parcelable

import com.annimon.stream.Optional
import com.bravenix.util.PMUtil

import org.threeten.bp.ZonedDateTime

data class Reservation(
    val performance: Performance,
    val movie: Movie,
    var seats: List<Seat>,
    val seatTypes: Map<String, SeatType>? = null,
    val ticketCounts: TicketCounts? = null,
    var reservationName: String? = null,
    var ticketId: String? = null,
    var cancelUrl: String? = null,
    private var isBought: Boolean = false,
    var priceInfo: PriceInfo? = null,
    var reservationDeadline: ZonedDateTime? = null
) : Parcelable {

    /**
     * This constructor takes movie before performance, the reverse of the primary one. It leaves
     * the name, ticket id and cancel URL null and isBought false.
     */
    constructor(
        movie: Movie,
        performance: Performance,
        seats: List<Seat>,
        ticketCounts: TicketCounts?,
        seatTypes: Map<String, SeatType>?,
        reservationDeadline: ZonedDateTime?,

        ticketPrice: Float,
        total: Float,
        amount: Float,
        fee: Float,
        seatPercentFee: Float
    ) : this(
        performance,
        movie,
        seats,
        seatTypes,
        ticketCounts,

        reservationName = null,
        ticketId = null,
        cancelUrl = null,
        priceInfo = PriceInfo(
                ticketPrice,
                total,
                amount,
                fee,
                seatPercentFee),
        reservationDeadline = reservationDeadline
    )

    fun setBought(bought: Boolean) { this.isBought = bought }

    /**
     * Returns empty when PMUtil.isNullOrEmpty accepts the name and wraps it otherwise; the !!
     * relies on that check rejecting null.
     */
    fun getReservationNameOptional(): Optional<String> =
            if (PMUtil.isNullOrEmpty(reservationName)) Optional.empty()
            else Optional.of(reservationName!!)

    /**
     * The data-class copy is shallow, so the copy shares the same seat list, map, Performance and
     * Movie objects.
     */
    fun copyAll() = this.copy()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(this.performance, flags)
        dest.writeParcelable(this.movie, flags)
        // The seat list is non-null, so only its size is written, with no marker, followed by each
        // seat.
        dest.writeInt(this.seats.size)
        for (seat in this.seats) {
            dest.writeParcelable(seat, flags)
        }
        if (this.seatTypes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)

            // The entry count is followed by alternating key strings and SeatType parcelables,
            // which the reader's fold consumes in that order.
            dest.writeInt(this.seatTypes.size)
            for ((key, value) in this.seatTypes) {
                dest.writeString(key)
                dest.writeParcelable(value, flags)
            }
        }
        // writeParcelable records null by itself, so no separate marker is needed for
        // ticketCounts.
        dest.writeParcelable(this.ticketCounts, flags)
        dest.writeString(this.reservationName)
        dest.writeString(this.ticketId)
        dest.writeString(this.cancelUrl)
        dest.writeInt(if (this.isBought) 1 else 0)
        if (this.priceInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // PriceInfo is written inline without a class name, so the reader must call
            // PriceInfo.CREATOR directly rather than readParcelable.
            this.priceInfo!!.writeToParcel(dest, flags)
        }
        dest.writeSerializable(this.reservationDeadline)
    }

    // Parcelable -----------------------------------------------------------------------------

    class Creator : Parcelable.Creator<Reservation> {

        override fun createFromParcel(source: Parcel): Reservation {
            val performance = source.readParcelable<Performance>(Reservation::class.java.classLoader)!!
            val movie = source.readParcelable<Movie>(Reservation::class.java.classLoader)!!
            val seatListCount = source.readInt()
            // Reads exactly seatListCount seats, and !! throws if any stored seat is null.
            val seats = (0 until seatListCount).map {
                source.readParcelable<Seat>(Reservation::class.java.classLoader)!!
            }
            val hasSeatTypes = source.readInt() != 0
            // In map[key] = value the key is read before the value, which matches the write order.
            // A repeated key overwrites the earlier entry.
            val seatTypes: MutableMap<String, SeatType>? =
                    if (hasSeatTypes) (0 until source.readInt()).fold(mutableMapOf()) { map, _ ->
                        map[source.readString()!!] = source.readParcelable<SeatType>(Reservation::class.java.classLoader)!!
                        map
                    } else {
                        null
                    }
            val ticketCounts = source.readParcelable<TicketCounts>(Reservation::class.java.classLoader)
            val reservationName = source.readString()
            val ticketId = source.readString()
            val cancelUrl = source.readString()
            val isBought = source.readInt() != 0
            // Mirrors the 0/1 marker and inline write of priceInfo in writeToParcel.
            val priceInfo = if (source.readInt() != 0) PriceInfo.CREATOR.createFromParcel(source) else null
            val reservationDeadline = source.readSerializable() as ZonedDateTime?
            return Reservation(performance, movie, seats, seatTypes, ticketCounts,
                    reservationName, ticketId, cancelUrl, isBought, priceInfo, reservationDeadline)
        }

        override fun newArray(size: Int) = arrayOfNulls<Reservation>(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Reservation> = Creator()
    }
}
