/*
 * Id and name pair from JSON, parcelled as two strings. As a data class, it gets equals, hashCode
 * and copy based on both fields.
 */
package com.bravenix.pmkino3.models

import android.os.Parcel
import android.os.Parcelable
import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import kotlin.jvm.JvmField

@JsonObject data class CinemaStaticUrl(
    @JsonField(name = arrayOf("id")) var id: String? = null,
    @JsonField(name = arrayOf("name")) var name: String? = null)
    : Parcelable {

    override fun describeContents() = 0

    /**
     * id is written before name, and createFromParcel reads them back in that same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CinemaStaticUrl> = object : Parcelable.Creator<CinemaStaticUrl> {
            override fun createFromParcel(`in`: Parcel): CinemaStaticUrl = CinemaStaticUrl(
                `in`.readString(),
                `in`.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<CinemaStaticUrl>(size)
        }
    }
}
