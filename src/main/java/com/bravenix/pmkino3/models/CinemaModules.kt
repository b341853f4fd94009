/*
 * Set of boolean feature flags for a cinema, read from JSON and parcelled as seven ints in a fixed
 * order. Every flag defaults to false, so flags not set from JSON stay off. @JvmField lets Java
 * code read and write the flags as plain fields, without getters or setters.
 */
package com.bravenix.pmkino3.models

import android.os.Parcel
import android.os.Parcelable
import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import kotlin.jvm.JvmField

@JsonObject class CinemaModules(
    @JsonField(name = arrayOf("concessionsSeatScan")) @JvmField var concessionsSeatScan: Boolean = false,
    @JsonField(name = arrayOf("concessions")) @JvmField var concessions: Boolean = false,
    @JsonField(name = arrayOf("customerCard")) @JvmField var customerCard: Boolean = false,
    @JsonField(name = arrayOf("customerCardShop")) @JvmField var customerCardShop: Boolean = false,
    @JsonField(name = arrayOf("extensiveStats")) @JvmField var extensiveStats: Boolean = false,
    @JsonField(name = arrayOf("push")) @JvmField var push: Boolean = false,
    @JsonField(name = arrayOf("voucherShop")) @JvmField var voucherShop: Boolean = false
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Each flag is written as 1 or 0. Their order here sets their positions in the parcel, so
        // adding or reordering a flag means changing both this method and createFromParcel.
        out.writeInt(if (concessionsSeatScan) 1 else 0)
        out.writeInt(if (concessions) 1 else 0)
        out.writeInt(if (customerCard) 1 else 0)
        out.writeInt(if (customerCardShop) 1 else 0)
        out.writeInt(if (extensiveStats) 1 else 0)
        out.writeInt(if (push) 1 else 0)
        out.writeInt(if (voucherShop) 1 else 0)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CinemaModules> = object : Parcelable.Creator<CinemaModules> {
            // The seven reads map by position onto the constructor's parameter order. Any nonzero
            // int counts as true.
            override fun createFromParcel(`in`: Parcel): CinemaModules = CinemaModules(
                `in`.readInt() != 0,
                `in`.readInt() != 0,
                `in`.readInt() != 0,
                `in`.readInt() != 0,
                `in`.readInt() != 0,
                `in`.readInt() != 0,
                `in`.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<CinemaModules>(size)
        }
    }
}
