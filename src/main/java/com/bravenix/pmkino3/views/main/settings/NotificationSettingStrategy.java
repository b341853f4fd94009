/*
 * Decides how the notifications switch on the settings screen behaves, based on whether push is
 * available and on the API level. The create factory picks one of three strategies. The base
 * constructor looks up the notifications category and the enabled switch by their string-resource
 * keys, then calls initialize. Because initialize runs inside the base constructor, it runs before
 * a subclass's own field initializers and must not read those fields. The screen's owner calls
 * resume and pause; only the app-level strategy uses them, to listen for preference changes and
 * push registration status between the two calls.
 */
package com.bravenix.pmkino3.views.main.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.bravenix.pmkino3.interfaces.notify.PushManager;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import timber.log.Timber;

abstract class NotificationSettingStrategy
{
    /**
     * With push available, a device where PMUtil.isAPILevelAbove(O) holds sends the switch to the
     * system notification settings, and any other device toggles push registration in-app. Without
     * push, the whole category is removed.
     */
    static NotificationSettingStrategy create(PushManager pushManager, PreferenceManager preferenceManager)
    {
        if (pushManager.isAvailable())
        {
            return PMUtil.isAPILevelAbove(Build.VERSION_CODES.O)
                    ? new SystemLevelNotificationSettingStrategy(pushManager, preferenceManager)
                    : new AppLevelNotificationSettingStrategy(pushManager, preferenceManager);
        }
        return new DisabledNotificationSettingStrategy(pushManager, preferenceManager);
    }

    protected final Preference preferenceCategory;

    protected final Preference preferenceNotificationsEnabled;

    protected final String preferenceCategoryKey;

    protected final String preferenceNotificationsEnabledKey;

    protected final PreferenceManager preferenceManager;

    protected final PushManager pushManager;

    /**
     * The preference manager must already hold the inflated preference screen, because both
     * lookups below go through it.
     */
    protected NotificationSettingStrategy(PushManager pushManager, PreferenceManager preferenceManager)
    {
        this.pushManager = pushManager;
        this.preferenceManager = preferenceManager;

        Resources res = getResources();
        PreferenceScreen preferenceScreen = getPreferenceScreen();

        preferenceCategoryKey = res.getString(R.string.pref_notifications___key);
        preferenceCategory = preferenceScreen.findPreference(preferenceCategoryKey);

        preferenceNotificationsEnabledKey = res.getString(R.string.pref_notifications_enabled___key);
        preferenceNotificationsEnabled = preferenceManager.findPreference(preferenceNotificationsEnabledKey);

        // Runs last, so a subclass's initialize can use both preferences looked up above.
        initialize();
    }

    protected abstract void initialize();

    void resume() { }

    void pause() { }

    protected final Context getContext()
    {
        return preferenceManager.getContext();
    }

    protected final Resources getResources()
    {
        return preferenceManager.getContext().getResources();
    }

    protected final PreferenceScreen getPreferenceScreen()
    {
        return preferenceManager.getPreferenceScreen();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static final class SystemLevelNotificationSettingStrategy extends NotificationSettingStrategy
    {
        SystemLevelNotificationSettingStrategy(PushManager pushManager, PreferenceManager preferenceManager)
        {
            super(pushManager, preferenceManager);
        }

        @Override
        protected void initialize()
        {
            // On these devices, tapping the switch opens the system's notification settings for
            // this app's package instead of storing a value.
            preferenceNotificationsEnabled.setIntent(
                    new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName()));
        }
    }

    private static final class AppLevelNotificationSettingStrategy extends NotificationSettingStrategy
    {
        AppLevelNotificationSettingStrategy(PushManager pushManager, PreferenceManager preferenceManager)
        {
            super(pushManager, preferenceManager);
        }

        @Override
        protected void initialize()
        {
            // Clears any intent, so a tap toggles the stored boolean and the listener below acts
            // on it.
            preferenceNotificationsEnabled.setIntent(null);
        }

        /**
         * Reacts only to the enabled key. A missing value reads as true, so push is registered
         * unless the user has switched it off.
         */
        private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = (sharedPreferences, key) -> {
            if (key.equals(preferenceNotificationsEnabledKey))
            {
                if (sharedPreferences.getBoolean(key, true))
                {
                    pushManager.register();
                }
                else
                {
                    pushManager.unregister();
                }
            }
        };

        /**
         * Starts as an empty disposable, so pause can dispose it even if resume never subscribed.
         */
        private Disposable notifChangeSubscription = Disposables.empty();

        @Override
        void resume()
        {
            super.resume();
            preferenceManager.getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);

            // Mirrors the push registration status into both the switch and the stored preference.
            // If the stored value changes, that write fires the listener registered just above,
            // which calls register or unregister to match. Errors are only logged.
            notifChangeSubscription = pushManager.registrationStatus().subscribe(enabled -> {
                PreferenceScreen ps = getPreferenceScreen();
                ((SwitchPreferenceCompat) preferenceNotificationsEnabled).setChecked(enabled);
                ps.getSharedPreferences().edit().putBoolean(preferenceNotificationsEnabledKey, enabled).apply();
            }, Timber::e);
        }

        @Override
        void pause()
        {
            super.pause();
            // Undoes both steps of resume, so every resume needs a matching pause.
            preferenceManager.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
            notifChangeSubscription.dispose();
        }
    }

    private static final class DisabledNotificationSettingStrategy extends NotificationSettingStrategy
    {
        protected DisabledNotificationSettingStrategy(PushManager pushManager, PreferenceManager preferenceManager)
        {
            super(pushManager, preferenceManager);
        }

        @Override
        protected void initialize()
        {
            // Removes the whole category from the screen, so neither it nor the switch is shown
            // when push is unavailable.
            getPreferenceScreen().removePreference(preferenceCategory);
        }
    }
}
