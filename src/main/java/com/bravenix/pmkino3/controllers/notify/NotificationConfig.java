package com.bravenix.pmkino3.controllers.notify;

import android.content.Intent;

import com.bravenix.pmkino3.models.notify.Notification;

/**
 * How the app's notifications look and where they lead.
 */
public interface NotificationConfig {
    int getColor();

    int getDefaultIcon();

    String getCategoryName(Notification.Category category);

    Intent getLaunchIntent();
}
