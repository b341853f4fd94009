/*
 * Checks that an account saved through the app's AuthManager is read back by a freshly built
 * DefaultAuthManager, as after a process restart. It also checks that removing the account clears
 * both the live login state and what any new instance finds.
 */
package com.bravenix.pmkino3.controllers.auth;

import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** The signed-in account is kept across restarts of the app, and a logout clears what was kept. */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    @Test
    public void theAccountOutlivesARestartUntilTheLogout() {
        AuthManager auth = StandIn.component().authManager();
        auth.updateAccount(User.newBuilder().userId(7).email("x@example.org").password("geheim").apiKey("key7").build())
                .blockingGet();

        // restart() builds a new manager over the same application, so anything it returns can
        // only come from what the first manager persisted.
        AuthManager restarted = restart();
        assertEquals("x@example.org", restarted.currentUser().get().getEmail());
        assertEquals("key7", restarted.currentApiKey().get());
        // The password read back must not equal the plain text that was given to updateAccount.
        assertNotEquals("geheim", restarted.currentUser().get().getPassword());

        auth.removeAccount(auth.currentUser().get()).blockingGet();
        assertFalse(auth.loginState().isSignedIn());
        // Each restart() call builds its own instance, so both checks read only persisted state
        // and nothing held in memory.
        assertFalse(restart().currentUser().isPresent());
        assertFalse(restart().currentApiKey().isPresent());
    }

    private static AuthManager restart() {
        return new DefaultAuthManager(RuntimeEnvironment.getApplication(), () -> null);
    }
}
