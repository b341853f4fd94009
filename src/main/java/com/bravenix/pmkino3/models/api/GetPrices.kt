/*
 * Holds the seat groups of a price response parsed from JSON and offers them as a map. It writes
 * them to a Parcel as a null flag, a count and the groups one by one, and the nested Creator reads
 * them back in that order.
 */
package com.bravenix.pmkino3.models.api

import android.os.Parcel
import android.os.Parcelable

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.bravenix.pmkino3.models.SeatType

@JsonObject
class GetPrices(
    @JsonField(name = arrayOf("seatGroups"))
    var seatGroups: List<SeatType>? = null
) : ApiResponse(), Parcelable {

    /**
     * Throws if seatGroups is null, so call it only once a list was parsed or restored.
     */
    fun createMap() : Map<String, SeatType> {
        return SeatType.asMap(seatGroups!!)
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetPrices) return false

        if (seatGroups != other.seatGroups) return false

        return true
    }

    override fun hashCode(): Int {
        return seatGroups?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "GetPrices(seatGroups=$seatGroups)"
    }

    //region Parcelable
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Null is written as 0, and two groups as 1, 2 and then both groups. An empty list gives
        // 1, 0 and reads back as empty, not null.
        if (seatGroups == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(seatGroups!!.size)
            for (seatGroup in seatGroups!!) {
                out.writeParcelable(seatGroup, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetPrices> = Creator()
    }

    class Creator : Parcelable.Creator<GetPrices> {

        override fun createFromParcel(p: Parcel): GetPrices {

            // The count is read once when the range is built, so exactly that many parcelables are
            // consumed.
            val seatGroups = if (p.readInt() == 0) null else {
                (0 until p.readInt()).map { p.readParcelable<SeatType>(GetPrices::class.java.classLoader) }
            }

            @Suppress("UNCHECKED_CAST")
            return GetPrices(seatGroups as List<SeatType>?)

        }

        override fun newArray(size: Int): Array<GetPrices?> {
            return arrayOfNulls(size)
        }


    }
    //endregion
}
