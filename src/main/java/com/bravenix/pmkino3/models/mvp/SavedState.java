/*
 * Wraps a Bundle with typed getters that fall back to a caller default and setters that write
 * through. The no-argument constructor starts empty. The Bundle constructor reads and writes the
 * given Bundle in place, and toBundle hands back that same object.
 */
package com.bravenix.pmkino3.models.mvp;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A presenter's saved values, kept in a Bundle inside the view's instance state.
 */
public final class SavedState {

    private final Bundle bundle;

    public SavedState() {
        this(new Bundle());
    }

    public SavedState(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle toBundle() {
        return bundle;
    }

    @SuppressWarnings("unchecked")
    public <T extends Serializable> T getSerializable(String key, T defaultValue) {
        Serializable value = bundle.getSerializable(key);
        // Unchecked cast: a stored value of another type fails only where the caller uses it as T,
        // not here.
        return value != null ? (T) value : defaultValue;
    }

    public void putSerializable(String key, Serializable value) {
        bundle.putSerializable(key, value);
    }

    public <T extends Parcelable> ArrayList<T> getParcelableArrayList(String key, ArrayList<T> defaultValue) {
        ArrayList<T> value = bundle.getParcelableArrayList(key);
        // A missing key and a stored null list both yield the default.
        return value != null ? value : defaultValue;
    }

    public void putParcelableArrayList(String key, ArrayList<? extends Parcelable> value) {
        bundle.putParcelableArrayList(key, value);
    }

    public String getString(String key, String defaultValue) {
        return bundle.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    public long getLong(String key, long defaultValue) {
        return bundle.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        bundle.putLong(key, value);
    }
}
