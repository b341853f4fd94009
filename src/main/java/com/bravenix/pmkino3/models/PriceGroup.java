/*
 * Holds a price group's id, name and price, parsed from JSON or rebuilt from a Parcel in the order
 * writeToParcel uses. equals needs both the id (null matches null) and the same price, while
 * hashCode uses only the id; this stays consistent because equal groups always share an id.
 */
package com.bravenix.pmkino3.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A ticket price category (adult, child, ...) with its price within one seat type.
 */
@JsonObject
public class PriceGroup implements Parcelable {

    public static final Creator<PriceGroup> CREATOR = new Creator<PriceGroup>() {
        @Override
        public PriceGroup createFromParcel(Parcel in) {
            // The read order id, name, price must match writeToParcel, or the fields shift.
            PriceGroup pg = new PriceGroup();
            pg.id = in.readString();
            pg.name = in.readString();
            pg.price = in.readFloat();
            return pg;
        }

        @Override
        public PriceGroup[] newArray(int size) {
            return new PriceGroup[size];
        }
    };

    @JsonField(name = "id")
    String id;
    @JsonField(name = "name")
    String name;
    @JsonField(name = "price")
    float price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name != null ? name : "";
    }

    public float getPrice() {
        return price;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PriceGroup)) return false;
        PriceGroup that = (PriceGroup) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==; the
        // same id with prices 8.5 and 9.0 is not equal.
        return (id != null ? id.equals(that.id) : that.id == null) && Float.compare(price, that.price) == 0;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "PriceGroup{" + id + ", " + name + ", " + price + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeFloat(price);
    }
}
