/*
 * Tracks how many tickets are wanted per price group id, in insertion order, plus an optional
 * number of wheelchair places kept apart from the groups. sum adds them all, and the whole object
 * is passed between components as a Parcelable.
 */
package com.bravenix.pmkino3.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Number of tickets wanted per price group, plus a separate number of wheelchair places.
 */
public final class TicketCounts implements Parcelable {

    public static final Creator<TicketCounts> CREATOR = new Creator<TicketCounts>() {
        @Override
        public TicketCounts createFromParcel(Parcel in) {
            TicketCounts counts = new TicketCounts();
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                counts.counts.put(in.readString(), in.readInt());
            }
            // Reads the presence flag written by writeToParcel: 0 means no wheelchair value,
            // otherwise the next int is the count. For example, the ints 1 and 2 give a wheelchair
            // count of 2.
            counts.wheelchair = in.readInt() != 0 ? in.readInt() : null;
            return counts;
        }

        @Override
        public TicketCounts[] newArray(int size) {
            return new TicketCounts[size];
        }
    };

    private final Map<String, Integer> counts = new LinkedHashMap<>();
    /**
     * Null means no wheelchair count was set. getWheelchair and sum treat that as 0, but toString
     * and the parcel still tell it apart from an explicit 0.
     */
    private Integer wheelchair;

    public TicketCounts() {
    }

    /**
     * All tickets, wheelchair places included.
     */
    public int sum() {
        // Starts from the wheelchair places. For example, groups {A: 2, B: 1} with 1 wheelchair
        // place sum to 4.
        int sum = getWheelchair();
        for (int count : counts.values()) {
            sum += count;
        }
        return sum;
    }

    public int get(String priceGroupId, int defaultValue) {
        Integer count = counts.get(priceGroupId);
        return count != null ? count : defaultValue;
    }

    public void put(String priceGroupId, int count) {
        // Replaces any earlier count for the id, but the id keeps its first position in the order.
        counts.put(priceGroupId, count);
    }

    public Set<String> getPriceGroupIds() {
        return Collections.unmodifiableSet(counts.keySet());
    }

    public int getWheelchair() {
        return wheelchair != null ? wheelchair : 0;
    }

    public void putWheelchair(int count) {
        wheelchair = count;
    }

    public void removeWheelchair() {
        wheelchair = null;
    }

    @Override
    public String toString() {
        return "TicketCounts{" + counts + ", wheelchair=" + wheelchair + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The size goes first so createFromParcel knows how many id/count pairs to read.
        dest.writeInt(counts.size());
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt(entry.getValue());
        }
        // A presence flag comes before the value so that a null count survives the round trip.
        if (wheelchair == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeInt(wheelchair);
        }
    }
}
