/*
 * Holds the price breakdown of a reservation, sent through a Parcel as five floats in constructor
 * order, and sorts its fee into one of three FeeType cases.
 */
package com.bravenix.pmkino3.models

import android.os.Parcel
import android.os.Parcelable

data class PriceInfo constructor(
        val ticketPrice: Float,
        val total: Float,
        val amount: Float,
        val fee: Float,
        val seatPercentFee: Float
    ) : Parcelable {

    override fun describeContents() = 0

    /**
     * A fee of zero or less always gives FEE_NO. A positive fee is then split by the sign of
     * seatPercentFee. For example, fee 1.5 with seatPercentFee -10 gives FEE_NEGATIVE, and the
     * same fee with seatPercentFee 0 gives FEE_POSITIVE.
     */
    fun getFeeType(): FeeType {
        return if (fee > 0) {
            if (seatPercentFee < 0) FeeType.FEE_NEGATIVE else FeeType.FEE_POSITIVE
        } else {
            FeeType.FEE_NO
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(this.ticketPrice)
        dest.writeFloat(this.total)
        dest.writeFloat(this.amount)
        dest.writeFloat(this.fee)
        dest.writeFloat(this.seatPercentFee)
    }

    // Parcelable -----------------------------------------------------------------------------

    class Creator : Parcelable.Creator<PriceInfo> {

        /**
         * Kotlin evaluates arguments from left to right, so the five reads fill the fields in the
         * same order writeToParcel wrote them.
         */
        override fun createFromParcel(source: Parcel): PriceInfo =
            PriceInfo(
                    source.readFloat(),
                    source.readFloat(),
                    source.readFloat(),
                    source.readFloat(),
                    source.readFloat()
            )

        override fun newArray(size: Int) = arrayOfNulls<PriceInfo>(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PriceInfo> = Creator()
    }
}
