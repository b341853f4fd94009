/*
 * Health-related contact requirement from JSON, carried as a Parcelable whose description must
 * never be null.
 */
package com.bravenix.pmkino3.models

import android.os.Parcel
import android.os.Parcelable
import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import kotlin.jvm.JvmField

@JsonObject class HealthRequirement(
    @JsonField(name = arrayOf("contactInfoDescription")) var contactInfoDescription: String = "",
    @JsonField(name = arrayOf("contactInfoRequired")) var contactInfoRequired: Boolean = false) : Parcelable
{
    override fun describeContents() = 0

    // The description defaults to an empty string rather than null, which the non-null read in
    // createFromParcel depends on. The boolean is stored as 1 or 0.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(contactInfoDescription)
        out.writeInt(if (contactInfoRequired) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HealthRequirement> = object : Parcelable.Creator<HealthRequirement> {
            // readString()!! throws a NullPointerException if a null string was written in this
            // slot. Any nonzero int reads as true.
            override fun createFromParcel(`in`: Parcel): HealthRequirement = HealthRequirement(
                `in`.readString()!!,
                `in`.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<HealthRequirement>(size)
        }
    }
}
