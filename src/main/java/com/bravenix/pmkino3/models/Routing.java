/*
 * Describes where the start screen redirects to, as an activity class with optional extras, and
 * turns that into an Intent for the activity.
 */
package com.bravenix.pmkino3.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Where the start screen redirects to: an activity, optionally with extras.
 */
public final class Routing {

    private final Class<? extends Activity> activityClass;
    private final Bundle extras;

    private Routing(Class<? extends Activity> activityClass, Bundle extras) {
        this.activityClass = activityClass;
        this.extras = extras;
    }

    /**
     * Same as passing null extras, so createIntent adds none.
     */
    public static Routing create(Class<? extends Activity> activityClass) {
        return new Routing(activityClass, null);
    }

    public static Routing create(Class<? extends Activity> activityClass, @Nullable Bundle extras) {
        return new Routing(activityClass, extras);
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    @Nullable
    public Bundle getExtras() {
        return extras;
    }

    public Intent createIntent(Context context) {
        Intent intent = new Intent(context, activityClass);
        // Extras are copied into the intent only when a bundle was given.
        if (extras != null) intent.putExtras(extras);
        return intent;
    }

    @Override
    public String toString() {
        // Only the activity's simple name is shown; the extras are left out of the text.
        return "Routing{" + activityClass.getSimpleName() + '}';
    }
}
