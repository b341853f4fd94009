/*
 * Actor record filled from JSON through the LoganSquare field names and passed between Android
 * components as a Parcelable.
 */
package com.bravenix.pmkino3.models

import android.os.Parcel
import android.os.Parcelable
import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import kotlin.jvm.JvmField

@JsonObject class Actor(
    @JsonField(name = arrayOf("id")) var id: Long = 0,
    @JsonField(name = arrayOf("name")) var name: String? = null,
    @JsonField(name = arrayOf("character")) var character: String? = null,
    @JsonField(name = arrayOf("imageURL")) var imageURL: String? = null
) : Parcelable {
    override fun describeContents() = 0

    /**
     * The write order here (id, name, character, imageURL) must match the read order in
     * createFromParcel, because a Parcel holds positions, not keys.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(name)
        out.writeString(character)
        out.writeString(imageURL)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Actor> = object : Parcelable.Creator<Actor> {
            override fun createFromParcel(`in`: Parcel): Actor = Actor(
                `in`.readLong(),
                `in`.readString(),
                `in`.readString(),
                `in`.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<Actor>(size)
        }
    }
}
