/*
 * Parses the orders and vouchers of a purchases response and merges them into one list of Purchase
 * values.
 */
package com.bravenix.pmkino3.models.api

import com.annimon.stream.Stream
import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.bravenix.pmkino3.models.Purchase
import com.bravenix.pmkino3.models.PurchaseTickets
import com.bravenix.pmkino3.models.PurchaseVoucher
import com.bravenix.pmkino3.models.Tickets

@JsonObject
class GetPurchases(

        @JsonField(name = arrayOf("orders"))
        var tickets: List<PurchaseTickets>? = null,

        @JsonField(name = arrayOf("vouchers"))
        var vouchers: List<PurchaseVoucher>? = null

) : ApiResponse() {


    /**
     * Order entries come first, each turned into a Tickets by its builder, then the vouchers. A
     * null list adds nothing, so two null lists give an empty list.
     */
    fun getPurchases() : List<Purchase> {
        return Stream.concat(
                        Stream.ofNullable(tickets).map { Tickets.newBuilder().from(it).build() },
                        Stream.ofNullable(vouchers))
                .map { it as Purchase }
                .toList()
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetPurchases) return false

        if (tickets != other.tickets) return false
        if (vouchers != other.vouchers) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines both hashes with 31 as multiplier and a null list counting as 0. With tickets
        // null and vouchers hashing to h, the result is h.
        var result = tickets?.hashCode() ?: 0
        result = 31 * result + (vouchers?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GetPurchases(tickets=$tickets, vouchers=$vouchers)"
    }

}
