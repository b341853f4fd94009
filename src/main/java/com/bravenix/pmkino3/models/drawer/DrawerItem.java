/*
 * Describes one drawer entry, assembled through a builder that writes straight into a single
 * DrawerItem and returns it from build. The target is whichever of fragment class, activity class
 * or intent was set. The isConnectedTo checks report only the first two, and the builder does not
 * stop several targets from being set. Fragment arguments start as null, and a Bundle is created
 * on the first withArgument call.
 */
package com.bravenix.pmkino3.models.drawer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.Optional;
import com.bravenix.PMBaseFragment;
import com.bravenix.pmkino3.models.PerformanceAttr;

/**
 * One entry of the navigation drawer: a group header or an item that opens a fragment, an activity
 * or an arbitrary intent. Items sort by caption.
 */
public final class DrawerItem implements Comparable<DrawerItem> {

    private String caption;
    private Class<?> activityClass;
    private Class<? extends PMBaseFragment> fragmentClass;
    private PerformanceAttr[] filters;
    /**
     * Boxed so that an unset icon (null) differs from a set one; getIcon treats 0 as unset as
     * well.
     */
    private Integer icon;
    /**
     * Null until withCounter is called, and getCounter reports that as an empty Optional.
     */
    private Integer counter;
    private Bundle arguments;
    /**
     * Items are enabled unless the builder turns this off.
     */
    private boolean enabled = true;
    private Intent intent;

    private DrawerItem() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public CharSequence getCaption() {
        return caption;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The drawable resource id; absent when none (or 0) was set.
     */
    public Optional<Integer> getIcon() {
        return icon == null || icon == 0 ? Optional.empty() : Optional.of(icon);
    }

    public Optional<Integer> getCounter() {
        return Optional.ofNullable(counter);
    }

    /**
     * The attribute filters to pass on as "attrs"; null when the item sets none.
     */
    @Nullable
    public Parcelable[] getFilters() {
        // Returns the array the builder received, not a copy. The Parcelable[] return type
        // compiles only because PerformanceAttr is Parcelable.
        return filters;
    }

    @Nullable
    public Bundle getArguments() {
        return arguments;
    }

    public boolean isConnectedToFragment() {
        return fragmentClass != null;
    }

    public Class<? extends PMBaseFragment> getFragmentClass() {
        return fragmentClass;
    }

    public boolean isConnectedToActivity() {
        return activityClass != null;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public Intent getIntent() {
        return intent;
    }

    @Override
    public int compareTo(@NonNull DrawerItem other) {
        // Null captions compare as empty strings, so they sort first. Case is ignored, so "Kino"
        // and "kino" compare as 0.
        String a = caption != null ? caption : "";
        String b = other.caption != null ? other.caption : "";
        return a.compareToIgnoreCase(b);
    }

    @Override
    public String toString() {
        return "DrawerItem{" + caption + '}';
    }

    public static final class Builder {
        private final DrawerItem item = new DrawerItem();

        private Builder() {
        }

        public Builder withCaption(String caption) {
            item.caption = caption;
            return this;
        }

        public Builder withActivity(Class<?> activityClass) {
            item.activityClass = activityClass;
            return this;
        }

        public Builder withFragment(Class<? extends PMBaseFragment> fragmentClass) {
            item.fragmentClass = fragmentClass;
            return this;
        }

        public Builder withAttributeFilters(PerformanceAttr... filters) {
            // Varargs: a call with no arguments stores an empty array, not null, so getFilters
            // then returns a zero-length array.
            item.filters = filters;
            return this;
        }

        public Builder withIcon(int icon) {
            item.icon = icon;
            return this;
        }

        public Builder withCounter(int counter) {
            // Autoboxed, so once set the counter stays present even when it is 0.
            item.counter = counter;
            return this;
        }

        public Builder withArgument(String key, boolean value) {
            // Both overloads share one lazily created Bundle, so a repeated key overwrites the
            // earlier value.
            arguments().putBoolean(key, value);
            return this;
        }

        public Builder withArgument(String key, String value) {
            arguments().putString(key, value);
            return this;
        }

        public Builder withEnabled(boolean enabled) {
            item.enabled = enabled;
            return this;
        }

        public Builder withIntent(Intent intent) {
            item.intent = intent;
            return this;
        }

        public DrawerItem build() {
            return item;
        }

        private Bundle arguments() {
            // Created on first use, so items without arguments keep getArguments null.
            if (item.arguments == null) item.arguments = new Bundle();
            return item.arguments;
        }
    }
}
