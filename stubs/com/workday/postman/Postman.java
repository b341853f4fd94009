// Stand-in for Postman (com.workday:postman), which no registry here serves: only the members
// this app calls.
package com.workday.postman;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

/**
 * Reflective parceling: writeToParcel writes every non-static, non-transient field (superclasses
 * included) with Parcel.writeValue, and the creator reads them back in the same order.
 */
public final class Postman {
    private Postman() {
    }

    public static <T> Parcelable.Creator<T> getCreator(Class<T> type) {
        return new ReflectiveCreator<>(type);
    }

    public static void writeToParcel(Object object, Parcel dest) {
        try {
            for (Field field : ParceledFields.of(object.getClass())) {
                dest.writeValue(field.get(object));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Postman cannot parcel " + object.getClass().getName(), e);
        }
    }
}
