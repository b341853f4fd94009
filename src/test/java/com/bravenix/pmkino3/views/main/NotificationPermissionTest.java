/*
 * Launches MainActivity for the hafen cinema with notifications either switched off through the
 * NotificationManager shadow or left as they are, then reads the last permission request the
 * activity made. Notifications off must lead to a request for POST_NOTIFICATIONS alone;
 * notifications on must lead to no request.
 */
package com.bravenix.pmkino3.views.main;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;

import com.bravenix.pmkino3.testing.StandIn;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** On API 33+ the main screen asks for the notification permission while notifications are off. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    @Before
    public void chooseCinema() {
        StandIn.chooseCinema("hafen");
    }

    @Test
    public void asksWhileNotificationsAreOff() {
        // Set before launch, since the request comes from the activity as it starts.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        MainActivity main = StandIn.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Comparing the whole array also fails if any other permission is asked for in the same
        // request.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void asksNothingWhileNotificationsAreOn() {
        MainActivity main = StandIn.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // This case relies on the shadow reporting notifications as enabled when nothing has
        // changed them.
        assertNull(shadowOf(main).getLastRequestedPermission());
    }
}
