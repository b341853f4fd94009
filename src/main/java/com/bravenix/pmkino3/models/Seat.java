package com.bravenix.pmkino3.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A seat in a theatre. row/col are the grid position (also used by the server to identify the
 * seat, see GetReservationSeat); rowName/seatName are the labels printed on the ticket. Seats are
 * equal when their positions are.
 */
@JsonObject
public class Seat implements Parcelable {

    public static final Creator<Seat> CREATOR = new Creator<Seat>() {
        @Override
        public Seat createFromParcel(Parcel in) {
            Seat seat = new Seat();
            seat.row = in.readInt();
            seat.col = in.readInt();
            seat.rowName = in.readString();
            seat.seatName = in.readString();
            seat.seatTypeId = in.readString();
            seat.seatTypeName = in.readString();
            seat.priceGroupId = in.readString();
            seat.priceGroupName = in.readString();
            seat.fastLane = in.readInt() != 0;
            seat.seatDelivery = in.readInt() != 0;
            return seat;
        }

        @Override
        public Seat[] newArray(int size) {
            return new Seat[size];
        }
    };

    @JsonField(name = "row")
    int row;
    @JsonField(name = "col")
    int col;
    @JsonField(name = "rowName")
    String rowName;
    @JsonField(name = "seatName")
    String seatName;
    @JsonField(name = "seatTypeId")
    String seatTypeId;
    @JsonField(name = "seatTypeName")
    String seatTypeName;
    @JsonField(name = "priceGroupId")
    String priceGroupId;
    @JsonField(name = "priceGroupName")
    String priceGroupName;
    @JsonField(name = "fastLane")
    boolean fastLane;
    @JsonField(name = "seatDelivery")
    boolean seatDelivery;

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public String getRowName() {
        return rowName;
    }

    public String getSeatName() {
        return seatName;
    }

    public String getSeatTypeId() {
        return seatTypeId;
    }

    public String getSeatTypeName() {
        return seatTypeName;
    }

    /**
     * The price group booked for this seat; null while none is assigned.
     */
    public String getPriceGroupId() {
        return priceGroupId;
    }

    public void setPriceGroupId(@Nullable String priceGroupId) {
        this.priceGroupId = priceGroupId;
    }

    public String getPriceGroupName() {
        return priceGroupName;
    }

    /**
     * Concessions ordered for this seat are picked up at the fast lane.
     */
    public boolean isFastLane() {
        return fastLane;
    }

    /**
     * Concessions ordered for this seat are delivered to it.
     */
    public boolean isSeatDelivery() {
        return seatDelivery;
    }

    /**
     * A seat for which concessions can be ordered.
     */
    public boolean isConcession() {
        return fastLane || seatDelivery;
    }

    /**
     * Copy of this seat with the display names filled in where they are missing.
     */
    Seat withNames(@Nullable String seatTypeName, @Nullable String priceGroupName) {
        Seat copy = new Seat();
        copy.row = row;
        copy.col = col;
        copy.rowName = rowName;
        copy.seatName = seatName;
        copy.seatTypeId = seatTypeId;
        copy.seatTypeName = this.seatTypeName != null ? this.seatTypeName : seatTypeName;
        copy.priceGroupId = priceGroupId;
        copy.priceGroupName = this.priceGroupName != null ? this.priceGroupName : priceGroupName;
        copy.fastLane = fastLane;
        copy.seatDelivery = seatDelivery;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Seat)) return false;
        Seat seat = (Seat) o;
        return row == seat.row && col == seat.col;
    }

    @Override
    public int hashCode() {
        return 31 * row + col;
    }

    @Override
    public String toString() {
        return "Seat{" + row + "/" + col + " (" + rowName + "/" + seatName + "), type=" + seatTypeId
                + ", priceGroup=" + priceGroupId + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(row);
        dest.writeInt(col);
        dest.writeString(rowName);
        dest.writeString(seatName);
        dest.writeString(seatTypeId);
        dest.writeString(seatTypeName);
        dest.writeString(priceGroupId);
        dest.writeString(priceGroupName);
        dest.writeInt(fastLane ? 1 : 0);
        dest.writeInt(seatDelivery ? 1 : 0);
    }
}
