/*
 * Returns the localized label of a Notification.Category from string resources; only MOVIE and
 * DEFAULT have a label, and any other constant throws IllegalArgumentException.
 */
package com.bravenix.pmkino3.models;

import android.content.Context;

import com.bravenix.pmkino3.models.notify.Notification;

import de.drivein.android.R;

/**
 * User-visible names of the notification channels.
 */
public final class NotificationCategoryName {

    private NotificationCategoryName() {
    }

    public static String of(Context context, Notification.Category category) {
        switch (category) {
            case MOVIE: return context.getString(R.string.notification_category_movie);
            case DEFAULT: return context.getString(R.string.notification_category_default);
            // A null category fails earlier, with a NullPointerException from the switch.
            default: throw new IllegalArgumentException("no name for " + category);
        }
    }
}
