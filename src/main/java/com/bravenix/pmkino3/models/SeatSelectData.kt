package com.bravenix.pmkino3.models

import android.os.Parcel
import android.os.Parcelable

import com.bravenix.pmkino3.views.main.concession.scan.ConcessionScannerMvp.State

data class SeatSelectData(

        val ticketId: String? = null,
        val seatRow: String? = null,
        val seatColumn: String? = null

) : Parcelable {


    /**
     * Reads the fields in the same order writeToParcel writes them: ticketId, seatRow, seatColumn.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString())


    /**
     * Returns the State corresponding to the current readiness state (see isValid).
     * */
    fun getState(hasAssignedSeat: Boolean) : State {
        // Checked first so a complete selection reports SCAN_COMPLETE; after that a missing ticket
        // outranks a missing seat.
        return if (isValid(hasAssignedSeat)) {
            State.SCAN_COMPLETE
        } else if (ticketId.isNullOrEmpty()) {
            State.SCAN_TICKET
        } else {
            State.SCAN_SEAT
        }
    }


    /**
     * The SeatSelectData is ready for use if
     * - we've scanned a ticket
     * - AND, if hasAssignedSeat is set, we've also got a seat row and column
    */
    fun isValid(hasAssignedSeat: Boolean) : Boolean {
       // Empty strings count as missing here, the same as null.
       if (hasAssignedSeat) {
           if (ticketId.isNullOrEmpty()) {
               return false
           }
           if (seatRow.isNullOrEmpty()) {
               return false
           }
           if (seatColumn.isNullOrEmpty()) {
               return false
           }
       }
       else {
           if (ticketId.isNullOrEmpty()) {
               return false
           }
       }
       return true
    }

    //region Parcelable
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This order must match the Parcel constructor; changing one means changing the other.
        parcel.writeString(ticketId)
        parcel.writeString(seatRow)
        parcel.writeString(seatColumn)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SeatSelectData> {
        override fun createFromParcel(parcel: Parcel): SeatSelectData {
            return SeatSelectData(parcel)
        }

        override fun newArray(size: Int): Array<SeatSelectData?> {
            return arrayOfNulls(size)
        }
    }
    //endregion


}
