/*
 * Holds the error and message strings of a concession booking error response, filled from JSON by
 * LoganSquare under the annotated names, and passes them between Android components as a
 * Parcelable.
 */
package com.bravenix.pmkino3.models.web

import android.os.Parcel
import android.os.Parcelable

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject

@JsonObject
class ConcessionBookingError() : Parcelable {
	
	@JsonField(name = ["error"]) var error:  String? = null
	@JsonField(name = ["message"]) var message: String? = null
	
	/**
	 * Reads in the order writeToParcel writes, error then message; changing the order on one side
	 * only would put each value in the other field.
	 */
	constructor(parcel: Parcel) : this() {
		error = parcel.readString()
		message = parcel.readString()
	}
	
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(error)
		parcel.writeString(message)
	}
	
	override fun describeContents(): Int {
		return 0
	}
	
	companion object CREATOR : Parcelable.Creator<ConcessionBookingError> {
		override fun createFromParcel(parcel: Parcel): ConcessionBookingError {
			return ConcessionBookingError(parcel)
		}
		
		override fun newArray(size: Int): Array<ConcessionBookingError?> {
			return arrayOfNulls(size)
		}
	}
	
}
