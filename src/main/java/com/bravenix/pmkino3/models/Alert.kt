/*
 * Alert record parsed from JSON and carried as a Parcelable, with a nullable AlertType enum stored
 * as a presence flag followed by its name.
 */
package com.bravenix.pmkino3.models

import android.os.Parcel
import android.os.Parcelable
import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import kotlin.jvm.JvmField

@JsonObject class Alert(
    @JsonField(name = arrayOf("type")) var type: AlertType? = null,
    @JsonField(name = arrayOf("client_version")) var clientVersion: String? = null,
    @JsonField(name = arrayOf("min_version")) var minVersion: String? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A flag marks whether a type follows. For example, a null type writes just 0, so the next
        // read is clientVersion; a set type writes 1 and then its constant name.
        if (type == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeString(type!!.name)
        }
        out.writeString(clientVersion)
        out.writeString(minVersion)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Alert> = object : Parcelable.Creator<Alert> {
            // valueOf throws IllegalArgumentException if the stored name no longer matches an
            // AlertType constant.
            override fun createFromParcel(`in`: Parcel): Alert = Alert(
                if (`in`.readInt() == 0) null else AlertType.valueOf(`in`.readString()!!),
                `in`.readString(),
                `in`.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<Alert>(size)
        }
    }
}
