/*
 * Supplies the app's notification settings: accent color, category labels, the icon resource and
 * the activity a tapped notification opens, all resolved through the application instance.
 */
package com.bravenix.pmkino3.controllers.notify;

import android.content.Intent;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.models.NotificationCategoryName;
import com.bravenix.pmkino3.models.notify.Notification;
import com.bravenix.pmkino3.views.StartActivity;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

final class AppNotificationConfig implements NotificationConfig {
    private final Pmkino3App app;

    public AppNotificationConfig(Pmkino3App app) {
        this.app = app;
    }

    @Override
    public int getColor() {
        return PMUtil.support23getColor(app, R.color.primary);
    }

    @Override
    public String getCategoryName(Notification.Category category) {
        return NotificationCategoryName.of(app, category);
    }

    @Override
    public Intent getLaunchIntent() {
        Intent intent = new Intent(app, StartActivity.class);
        // setFlags replaces any flags already set, and with SINGLE_TOP a StartActivity already on
        // top receives the intent instead of a second copy starting.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    public int getDefaultIcon() {
        return R.drawable.ic_push_notification;
    }
}
