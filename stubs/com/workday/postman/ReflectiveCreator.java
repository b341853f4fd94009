// Stand-in for Postman (com.workday:postman), which no registry here serves: only the members
// this app calls.
package com.workday.postman;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/** Builds T through its no-arg constructor and fills its fields from the parcel in order. */
final class ReflectiveCreator<T> implements Parcelable.Creator<T> {
    private final Class<T> type;

    ReflectiveCreator(Class<T> type) {
        this.type = type;
    }

    @Override
    public T createFromParcel(Parcel source) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T instance = constructor.newInstance();
            ClassLoader loader = type.getClassLoader();
            for (Field field : ParceledFields.of(type)) {
                Object value = source.readValue(loader);
                if (value == null && field.getType().isPrimitive()) continue;
                field.set(instance, value);
            }
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Postman cannot unparcel " + type.getName(), e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T[] newArray(int size) {
        return (T[]) Array.newInstance(type, size);
    }
}
