/*
 * Holds one showing that is read from JSON by LoganSquare and can also be sent through an Android
 * Parcel. After parsing, postDeserialize fills the start time from the Berlin-local date and
 * showtime when timeUtc is missing or zero, then converts it to the device zone. The start getter
 * repeats that step lazily if the start is still null. writeToParcel and Creator.createFromParcel
 * must handle the fields in the same order, with a 0/1 marker before the nullable type and the
 * attribute list. CHRONOLOGICAL sorts by start.
 */
package com.bravenix.pmkino3.models

import android.os.Parcel
import android.os.Parcelable

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.bluelinelabs.logansquare.annotation.OnJsonParseComplete

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

@JsonObject
open class Performance(
        @JsonField(name = arrayOf("id")) var id: String,
        @JsonField(name = arrayOf("type")) var _type: PerformanceType? = null,
        @JsonField(name = arrayOf("theatreID")) var theatreId: String, // Theatre
        @JsonField(name = arrayOf("theatreName")) var theatreName: String? = null,  // User-friendly cinema name
        @JsonField(name = arrayOf("timeUtc")) var startDateTime: ZonedDateTime? = null,
        @JsonField(name = arrayOf("attributes")) var attributes: List<PerformanceAttr>? = null,
        @JsonField(name = arrayOf("date")) var date: LocalDate? = null,

        // `showtime` and `date` are local to "Europe/Berlin" and are used
        // to compute the start when `timeUtc` is missing
        @JsonField(name = arrayOf("showtime")) var time: LocalTime? = null
) : Parcelable {

    /**
     * Builds an empty instance with an empty id and theatre id and every other field null, so its
     * fields can be filled in one by one afterwards.
     */
    constructor() : this (
        "",
        null,
        "",
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Falls back to CHOOSE when the JSON had no type, so callers never get null here.
     */
    fun getType() = this._type ?: PerformanceType.CHOOSE

    val start: ZonedDateTime?
        get() {
            // Reading start can change startDateTime, and it needs date to be set, because
            // otherwise the date!! in postDeserialize throws.
            if (this.startDateTime == null) this.postDeserialize()
            return this.startDateTime
        }

    override fun describeContents() = 0

    override fun toString() =
            this.javaClass.simpleName + (" id=" + this.id + " [" + this.start + " in theatre " + this.theatreId + "]")

    @OnJsonParseComplete
    fun postDeserialize() {
        // A zero epoch second is treated as missing, just like null. For example, a showtime of
        // 20:00 in Berlin during summer time (UTC+2) becomes 18:00 UTC, which a device at UTC+1
        // shows as 19:00.
        if (this.startDateTime == null || this.startDateTime!!.toEpochSecond() == 0L) {
            this.startDateTime = this.date!!
                    .atTime(this.time)
                    .atZone(ZoneId.of("Europe/Berlin"))
                    .withZoneSameInstant(ZoneId.systemDefault())
        }
    }

    /**
     * The fields are written in constructor order, and createFromParcel reads them back in exactly
     * this order.
     */
    override open fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id)
        // The 0/1 marker lets a null type round-trip. The enum is written by name, so the reader
        // rebuilds it with valueOf.
        if (this._type == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(this._type!!.name)
        }
        dest.writeString(this.theatreId)
        dest.writeString(this.theatreName)
        // The threetenbp date and time types are Serializable, and writeSerializable also accepts
        // null.
        dest.writeSerializable(this.startDateTime)
        if (this.attributes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The attribute count is written first so the reader knows how many parcelables
            // follow.
            dest.writeInt(this.attributes!!.size)
            for (p in this.attributes!!) {
                dest.writeParcelable(p, flags)
            }
        }
        dest.writeSerializable(this.date)
        dest.writeSerializable(this.time)
    }

    // Parcelable -----------------------------------------------------------------------------

    class Creator : Parcelable.Creator<Performance> {

        override fun createFromParcel(source: Parcel): Performance {
            // The id and theatre id are required, so !! throws if the parcel holds null for
            // either.
            val performanceId = source.readString()!!
            val hasPerformanceType = source.readInt() != 0
            // valueOf throws if the stored name no longer matches a PerformanceType constant.
            val performanceType = if (hasPerformanceType) PerformanceType.valueOf(source.readString()!!) else null
            val theatreId = source.readString()!!
            val theatreName = source.readString()
            val startDateTime = source.readSerializable() as ZonedDateTime?
            var attributes: MutableList<PerformanceAttr>? = null
            if (source.readInt() != 0) {
                val attrListSize = source.readInt()
                attributes = mutableListOf()
                for (i in 0 until attrListSize) {
                    // The Performance class loader is used to resolve each PerformanceAttr class
                    // while reading.
                    attributes.add(source.readParcelable<PerformanceAttr>(Performance::class.java.classLoader)!!)
                }
            }
            val date = source.readSerializable() as LocalDate?
            val time = source.readSerializable() as LocalTime?
            return Performance(performanceId, performanceType, theatreId, theatreName, startDateTime, attributes, date, time)
        }

        override fun newArray(size: Int) = arrayOfNulls<Performance>(size)
    }

    /**
     * CHRONOLOGICAL calls start, so sorting may run postDeserialize and change startDateTime. The
     * comparator throws if a start is still null. It is a var, so it can be replaced at runtime.
     */
    companion object {

        /**
         * `Comparator` that compares two performances chronologically,
         * i.e. the earliest will come first in the sorted collection.
         */
        @JvmField var CHRONOLOGICAL: Comparator<Performance> = Comparator { p1, p2 ->
            // < 0 if p1 is chronologically before p2
            p1.start!!.compareTo(p2.start)
        }

        @JvmField val CREATOR: Parcelable.Creator<Performance> = Creator()
    }
}
