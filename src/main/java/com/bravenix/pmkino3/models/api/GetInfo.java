/*
 * The class is parsed from JSON and also passed between Android components as a Parcelable.
 * writeToParcel and CREATOR must keep the same order of four ints: free seats, max seats, then the
 * two flags.
 */
package com.bravenix.pmkino3.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Booking parameters of a performance: the seats still free, the most tickets one booking may
 * hold, and whether the performance can be reserved and bought.
 */
@JsonObject
public class GetInfo extends ApiResponse implements Parcelable {
    @JsonField(name = "freeSeats")
    int freeSeats;
    @JsonField(name = "maxSeats")
    int maxSeats;
    @JsonField(name = "reservable")
    boolean reservable;
    @JsonField(name = "purchasable")
    boolean purchasable;

    /**
     * Used both by the JSON mapper and by CREATOR, which fills the fields directly.
     */
    public GetInfo() {}

    public int getFreeSeats() {
        return freeSeats;
    }

    public int getMaxSeats() {
        return maxSeats;
    }

    public boolean isReservable() {
        return reservable;
    }

    public boolean isPurchasable() {
        return purchasable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(freeSeats);
        dest.writeInt(maxSeats);
        // Each flag travels as an int, 1 for true and 0 for false, to match the == 1 test in
        // CREATOR.
        dest.writeInt(reservable ? 1 : 0);
        dest.writeInt(purchasable ? 1 : 0);
    }

    public static final Creator<GetInfo> CREATOR = new Creator<GetInfo>() {
        @Override
        public GetInfo createFromParcel(Parcel source) {
            final GetInfo info = new GetInfo();
            info.freeSeats = source.readInt();
            info.maxSeats = source.readInt();
            // Only exactly 1 reads back as true, so the ints written above turn back into the same
            // flags.
            info.reservable = source.readInt() == 1;
            info.purchasable = source.readInt() == 1;
            return info;
        }

        @Override
        public GetInfo[] newArray(int size) {
            return new GetInfo[size];
        }
    };
}
