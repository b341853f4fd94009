/*
 * Robolectric tests of the status text the customer card screen shows when it can't show a card:
 * for a guest, for a cinema without the card module, and with no network. After @Before resets
 * process state, each test chooses its own cinema and user and opens the screen with open().
 * assertStatus waits until the status view is visible and has text before it compares that text.
 */
package com.bravenix.pmkino3.views.main.customercard;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.api.Credentials;
import com.bravenix.pmkino3.testing.StandIn;

import de.drivein.android.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the card screen shows by the user (guest) and the cinema (module, network); no card: see CustomerCardJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCardStatesTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    @Before
    public void resetProcessState() {
        StandIn.resetProcessState();
    }

    @Test
    public void aGuestIsAskedForAnAccount() {
        StandIn.chooseCinema("hafen");
        AppComponent app = StandIn.component();
        // The guest is created by logging in with credentials that carry only an email, and it
        // then becomes the current account through updateAccount.
        User guest = app.apiManager().login(Credentials.create(User.newBuilder().email("gast@example.org").build())).blockingGet();
        app.authManager().updateAccount(guest).blockingGet();

        assertStatus(open(), "Please log in with an account to use the customer card.");
    }

    @Test
    public void aCinemaWithoutTheCardModuleShowsItDisabled() {
        StandIn.chooseCinema("lindenau");
        StandIn.signIn("clara.neumann@example.org", "clara1234");

        assertStatus(open(), "The customer card is not available at the moment.");
    }

    @Test
    public void offlineTheCardAsksForTheNetwork() {
        StandIn.chooseCinema("hafen");
        StandIn.signIn("anna.berger@example.org", "anna1234");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device appears offline before the screen opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        assertStatus(open(), "A network connection is required to show your customer card.");
        // Offline, the screen also shows a dialog besides the status text.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static CustomerCardActivity open() {
        return StandIn.launch(new Intent(RuntimeEnvironment.getApplication(), CustomerCardActivity.class));
    }

    private static void assertStatus(CustomerCardActivity card, String status) {
        TextView text = card.findViewById(R.id.tv_customercard_status);
        // Polls for both visibility and non-empty text, so the comparison doesn't run against an
        // empty view.
        StandIn.await(() -> text.getVisibility() == View.VISIBLE && text.getText().length() > 0);
        assertEquals(status, text.getText().toString());
    }
}
