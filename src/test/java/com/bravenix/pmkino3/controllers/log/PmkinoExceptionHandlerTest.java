/*
 * Runs the app's installed default uncaught-exception handler by hand and follows a crash-pending
 * flag in the app's private shared preferences. The handler sets the flag, and starting
 * MainActivity clears it again.
 */
package com.bravenix.pmkino3.controllers.log;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.views.main.MainActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An uncaught exception marks the crash; the next activity started hands it to the logger once. */
@RunWith(RobolectricTestRunner.class)
public class PmkinoExceptionHandlerTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    @Test
    public void crashIsHandledOnNextStart() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // The handler must already be installed once the test application is up. The next line
        // calls it directly, so the test thread does not die.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof PmkinoExceptionHandler);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(prefs.getBoolean("crash-pending", false));

        // MainActivity is started only after a cinema is chosen, which needs the test server from
        // the class rule.
        StandIn.chooseCinema("hafen");
        StandIn.launch(new Intent(app, MainActivity.class));
        assertFalse(prefs.getBoolean("crash-pending", false));
    }
}
