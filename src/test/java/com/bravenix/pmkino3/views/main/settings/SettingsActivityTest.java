/*
 * Tests the settings screen under Robolectric, with the cinema chosen and StartActivity launched
 * before each test. open pretends a given API level by writing Build.VERSION.SDK_INT through
 * reflection, launches SettingsActivity and returns its fragment, restoring the real level in a
 * finally block. click lays out the preference list at 720 by 1280 and clicks the row with the
 * given title. The tests cover the notifications entry below and from Android 8, and the pages of
 * the about section.
 */
package com.bravenix.pmkino3.views.main.settings;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.bravenix.pmkino3.interfaces.notify.PushManager;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.testing.PlayServices;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.views.StartActivity;

import de.drivein.android.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class SettingsActivityTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    /**
     * The chosen cinema, kept so the about test can compare its URLs.
     */
    private Cinema cinema;

    @Before
    public void start() {
        cinema = StandIn.chooseCinema("hafen");
        // The first test expects push to be registered right after this launch.
        StandIn.launch(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
    }

    /** Below Android 8: the app's own switch turns push off. */
    @Test
    public void switchingNotificationsOffUnregistersPush() {
        PushManager push = StandIn.component().pushManager();
        assertTrue(push.isRegistered());
        // N_MR1 is API level 25, the last before Android 8 (26), so the screen takes the older
        // path with the app's own switch.
        SettingsFragment settings = open(Build.VERSION_CODES.N_MR1);
        click(settings, R.string.pref_notifications_enabled___title);
        assertFalse(push.isRegistered());
    }

    /** From Android 8 on the entry leads to the system's notification settings of the app. */
    @Test
    public void notificationsOpenSystemSettings() {
        // Runs at Robolectric's configured level. The assertions below expect the Android 8 path,
        // so this level must be 26 or more.
        SettingsFragment settings = open(Build.VERSION.SDK_INT);
        click(settings, R.string.pref_notifications_enabled___title);
        Intent next = StandIn.nextStarted(settings.requireActivity());
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next.getAction());
        assertEquals(settings.requireContext().getPackageName(), next.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /** The about section: the manifest's version, the cinema's URLs, and the cinema's own bundled contact page. */
    @Test
    public void aboutPagesComeFromCinemaUrlsAndTheCinemasContactPage() throws Exception {
        SettingsFragment settings = open(Build.VERSION.SDK_INT);
        PreferenceCategory about = settings.findPreference(settings.getString(R.string.pref_about___key));
        // The category title embeds the version name and code, here 1.0 and 1.
        assertEquals("About (version 1.0 (1))", about.getTitle().toString());
        Map<String, String> pages = new HashMap<>();
        for (int i = 0; i < about.getPreferenceCount(); i++) {
            Preference page = about.getPreference(i);
            // Only entries with an intent are collected, keyed by title, with the intent's web_url
            // extra as the value.
            if (page.getIntent() != null) pages.put(page.getTitle().toString(), page.getIntent().getStringExtra("web_url"));
        }
        assertEquals(cinema.getImprintUrl(), pages.get(settings.getString(R.string.pref_about_imprint___title)));
        assertEquals(cinema.getTermsConditionsUrl(), pages.get(settings.getString(R.string.pref_about_toc___title)));
        assertEquals(cinema.getPrivacyUrl(), pages.get(settings.getString(R.string.pref_about_pricacy___title)));
        // The contact page is a bundled asset under the cinema id, here hafen, and the file itself
        // must contain the street line.
        assertEquals("file:///android_asset/hafen/html/contact.html", pages.get(settings.getString(R.string.pref_about_contact___title)));
        // try-with-resources closes the asset stream. readAllBytes needs Java 9 or later.
        try (InputStream page = settings.requireContext().getAssets().open("hafen/html/contact.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Kaistraße 5"));
        }
    }

    /** The settings screen as the drawer opens it, on a device of the given API level. */
    private static SettingsFragment open(int apiLevel) {
        // The real level is saved first so the finally block can restore it even if the launch
        // throws, which keeps later tests at the true level.
        int real = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", apiLevel);
        try {
            SettingsActivity activity = StandIn.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
            // Idling the main looper lets the fragment be attached before findFragmentById looks
            // it up.
            ShadowLooper.idleMainLooper();
            return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.include_activity_fragment_container);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
    }

    /**
     * Measuring and laying out at a fixed 720 by 1280 makes the list create its row views. Only
     * rows laid out within that height are searched, so a preference further down would end in the
     * AssertionError.
     */
    private static void click(SettingsFragment settings, int title) {
        ViewGroup list = settings.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.title);
            if (text != null && text.getText().toString().equals(settings.getString(title))) {
                list.getChildAt(i).performClick();
                // Idling runs whatever the click posted to the main looper before the caller
                // checks the result.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no preference " + settings.getString(title));
    }
}
