/*
 * Holds an attribute's int id and name, which LoganSquare fills through the public no-argument
 * constructor or which CREATOR rebuilds from a Parcel. Identity rests on the id alone, so two
 * attributes with the same id but different names are equal and hash alike. NONE uses id -1 with
 * an empty name, and getName turns a null name into "".
 */
package com.bravenix.pmkino3.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Attribute of a performance (2D, 3D, OV, ...). Attributes are equal when their ids are.
 */
@JsonObject
public final class PerformanceAttr implements Parcelable {

    /**
     * Stands for "no attribute filter".
     */
    public static final PerformanceAttr NONE = new PerformanceAttr(-1, "");

    public static final Creator<PerformanceAttr> CREATOR = new Creator<PerformanceAttr>() {
        @Override
        public PerformanceAttr createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the int is read before the string, the
            // same order writeToParcel uses.
            return new PerformanceAttr(in.readInt(), in.readString());
        }

        @Override
        public PerformanceAttr[] newArray(int size) {
            return new PerformanceAttr[size];
        }
    };

    @JsonField(name = "id")
    int id;
    @JsonField(name = "name")
    String name;

    public PerformanceAttr() {
        // LoganSquare
    }

    private PerformanceAttr(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name != null ? name : "";
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof PerformanceAttr && id == ((PerformanceAttr) o).id);
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, which is consistent with the id-only equals.
        return id;
    }

    @Override
    public String toString() {
        return "PerformanceAttr{" + id + ", " + name + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }
}
