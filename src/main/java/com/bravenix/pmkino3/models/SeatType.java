/*
 * Models a seat category that is read from JSON and passed between Android components as a
 * Parcelable, carrying its id, name, free-seat count and price groups. Lookups by id go through
 * asMap for a list of types and through getPriceGroups or getPriceGroup for one type's groups, and
 * the maps keep list order. Null names and price lists are tolerated: getName yields an empty
 * string and the lookups yield empty results. When writing to a parcel an empty list stands in for
 * a missing one, so createFromParcel always has a list to read.
 */
package com.bravenix.pmkino3.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.annimon.stream.Optional;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A seat category of a performance (the "seatGroups" of GetPrices) with its price groups and the
 * number of seats still free. Seat types are equal when their ids are.
 */
@JsonObject
public final class SeatType implements Parcelable {

    public static final Creator<SeatType> CREATOR = new Creator<SeatType>() {
        @Override
        public SeatType createFromParcel(Parcel in) {
            SeatType seatType = new SeatType();
            // Fields are read in the order writeToParcel writes them (id, name, available, price
            // groups), so both sides must change together.
            seatType.id = in.readString();
            seatType.name = in.readString();
            seatType.available = in.readInt();
            seatType.priceGroups = in.createTypedArrayList(PriceGroup.CREATOR);
            return seatType;
        }

        @Override
        public SeatType[] newArray(int size) {
            return new SeatType[size];
        }
    };

    @JsonField(name = "id")
    String id;
    @JsonField(name = "name")
    String name;
    @JsonField(name = "available")
    int available;
    @JsonField(name = "priceGroups")
    List<PriceGroup> priceGroups;

    /**
     * Keyed by id, in list order.
     */
    public static HashMap<String, SeatType> asMap(List<SeatType> seatTypes) {
        // The LinkedHashMap keeps list order behind the HashMap return type. With duplicate ids
        // the later type replaces the earlier one but stays at the first one's position.
        LinkedHashMap<String, SeatType> map = new LinkedHashMap<>(seatTypes.size());
        for (SeatType seatType : seatTypes) {
            map.put(seatType.getId(), seatType);
        }
        return map;
    }

    /**
     * Numeric string, 1..N.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name != null ? name : "";
    }

    /**
     * Price groups keyed by their id, in list order.
     */
    public Map<String, PriceGroup> getPriceGroups() {
        // Rebuilt on every call, so each call costs a pass over the list. The read-only wrapper
        // stops callers editing it, and a duplicate group id keeps the last group.
        Map<String, PriceGroup> map = new LinkedHashMap<>();
        if (priceGroups != null) {
            for (PriceGroup pg : priceGroups) {
                map.put(pg.getId(), pg);
            }
        }
        return Collections.unmodifiableMap(map);
    }

    public Optional<PriceGroup> getPriceGroup(String priceGroupId) {
        // Linear search that returns the first match, unlike getPriceGroups where a later
        // duplicate wins. A null id or a missing list gives empty.
        if (priceGroups != null && priceGroupId != null) {
            for (PriceGroup pg : priceGroups) {
                if (priceGroupId.equals(pg.getId())) return Optional.of(pg);
            }
        }
        return Optional.empty();
    }

    /**
     * Number of seats of this type still free.
     */
    public int availableCount() {
        return available;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SeatType)) return false;
        SeatType that = (SeatType) o;
        // Two types with null ids count as equal, which matches hashCode returning 0 for a null
        // id.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "SeatType{" + id + ", " + name + ", available=" + available + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(available);
        dest.writeTypedList(priceGroups != null ? priceGroups : new ArrayList<>());
    }
}
