/*
 * Immutable value holding a visit's start, end and title, which it turns into calendar text
 * through string resources.
 */
package com.bravenix.pmkino3.models;

import android.content.Context;

import de.drivein.android.R;

import org.threeten.bp.ZonedDateTime;

/**
 * A movie visit to export into the user's calendar; the cinema (the app) is the location.
 */
public final class CalendarEntry {

    private final ZonedDateTime start;
    private final ZonedDateTime end;
    private final String title;

    public CalendarEntry(ZonedDateTime start, ZonedDateTime end, String title) {
        this.start = start;
        this.end = end;
        this.title = title;
    }

    public ZonedDateTime startTime() {
        return start;
    }

    public ZonedDateTime endTime() {
        return end;
    }

    /**
     * The context is not consulted; the stored title is returned as given.
     */
    public String title(Context context) {
        return title;
    }

    public String description(Context context) {
        // The title is formatted into the calendar_entry_description resource.
        return context.getString(R.string.calendar_entry_description, title);
    }

    public String address(Context context) {
        // The location is the app's own name string rather than an address.
        return context.getString(R.string.global_app_name);
    }
}
