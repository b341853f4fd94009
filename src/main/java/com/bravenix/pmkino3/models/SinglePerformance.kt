/*
 * Represents one performance read from JSON, adding a film id, info parameters and prices on top
 * of Performance, and lets it pass through a Parcel. The superclass is constructed from fixed
 * empty and null arguments, and only the three own fields are written to and restored from a
 * Parcel.
 */
package com.bravenix.pmkino3.models

import android.os.Parcel
import android.os.Parcelable

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.bluelinelabs.logansquare.annotation.OnJsonParseComplete
import com.bravenix.pmkino3.models.api.GetInfo
import com.bravenix.pmkino3.models.api.GetPrices

@JsonObject
class SinglePerformance(

        @JsonField(name = arrayOf("filmID"))
        @JvmField var movieId: Long = 0,

        @JsonField(name = arrayOf("parameters"))
        @JvmField var parameters: GetInfo? = null,

        @JsonField(name = arrayOf("prices"))
        @JvmField var prices: GetPrices? = null

    ) : Performance("", null, "", null, null, null, null, null) {

    // LoganSquare calls only the parsed class's own hook, not the one of Performance.
    @OnJsonParseComplete
    fun onParseComplete() = postDeserialize()

    override fun writeToParcel(out: Parcel, flags: Int) {

        // Write order is movieId, parameters, price flag, then prices; Creator.createFromParcel
        // reads in exactly this order, so a change on one side needs the same change on the other.
        out.writeLong(movieId)
        out.writeParcelable(parameters, flags)

        // Prices are written inline behind a 0/1 presence flag with no class name, so the reader
        // calls GetPrices.CREATOR directly instead of readParcelable.
        if (prices == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            prices!!.writeToParcel(out, flags)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SinglePerformance> = Creator()
    }

    class Creator : Parcelable.Creator<SinglePerformance> {
        override fun createFromParcel(parcel: Parcel): SinglePerformance {
            // A flag of 0 gives null prices; any other value means the GetPrices fields follow
            // right away.
            return SinglePerformance(
                    parcel.readLong(),
                    parcel.readParcelable(SinglePerformance::class.java.classLoader),
                    if (parcel.readInt() == 0) null else GetPrices.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<SinglePerformance?> {
            return arrayOfNulls(size)
        }
    }

}
