/*
 * Holds the success and message strings of a concession booking response, filled from JSON by
 * LoganSquare under the annotated names, and passes them between Android components as a
 * Parcelable through writeToParcel and the CREATOR companion.
 */
package com.bravenix.pmkino3.models.web

import android.os.Parcel
import android.os.Parcelable

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

@JsonObject
class ConcessionBookingSuccess() : Parcelable {
	
	@JsonField(name = ["success"]) var success: String? = null
	@JsonField(name = ["message"]) var message: String? = null
	
	/**
	 * Read order must match writeToParcel: success first, then message.
	 */
	constructor(parcel: Parcel) : this() {
		success = parcel.readString()
		message = parcel.readString()
	}
	
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(success)
		parcel.writeString(message)
	}
	
	override fun describeContents(): Int {
		return 0
	}
	
	/**
	 * Android finds this companion by the name CREATOR when it rebuilds instances from a parcel;
	 * newArray returns an array of the requested size filled with nulls.
	 */
	companion object CREATOR : Parcelable.Creator<ConcessionBookingSuccess> {
		override fun createFromParcel(parcel: Parcel): ConcessionBookingSuccess {
			return ConcessionBookingSuccess(parcel)
		}
		
		override fun newArray(size: Int): Array<ConcessionBookingSuccess?> {
			return arrayOfNulls(size)
		}
	}
	
}
