/*
 * Maps each time range to its localized label from string resources.
 */
package com.bravenix.pmkino3.models;

import android.content.Context;

import de.drivein.android.R;

public final class TimeRangeName {

    private TimeRangeName() {
    }

    public static String of(Context context, TimeRange range) {
        switch (range) {
            case TODAY: return context.getString(R.string.time_range_today);
            case TOMORROW: return context.getString(R.string.time_range_tomorrow);
            case THIS_WEEK: return context.getString(R.string.time_range_this_week);
            case NEXT_WEEK: return context.getString(R.string.time_range_next_week);
            case COMING_SOON: return context.getString(R.string.time_range_coming_soon);
            // Any range without a case here fails with IllegalArgumentException instead of
            // yielding a blank label, and a null range throws NullPointerException at the switch.
            default: throw new IllegalArgumentException("no name for " + range);
        }
    }
}
