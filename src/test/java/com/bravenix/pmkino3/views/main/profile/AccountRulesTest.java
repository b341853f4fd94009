/*
 * Robolectric tests of the checks behind the account tasks. The registration form refuses to
 * submit while a required field, the consent box or a card PIN is missing, and Regex.E_MAIL is
 * checked against sample addresses. The chosen cinema decides the login form: one cinema's dialog
 * switches to a guest login by address, while another signs in by address alone and refuses a
 * malformed one. A guest created through the API becomes a full account once a name and password
 * are entered. Process state is reset before each test, and each test chooses its own cinema.
 */
package com.bravenix.pmkino3.views.main.profile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.api.Credentials;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.ui.KinoEditText;
import com.bravenix.pmkino3.utils.Regex;
import com.bravenix.pmkino3.views.main.purchase.list.PurchaseListActivity;

import de.drivein.android.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the account jobs rest on: required input, e-mail pattern, guest or account by cinema type. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    /**
     * Toast text for a missing required field, compared by several tests.
     */
    private static final String INCOMPLETE = "Please fill in all required fields.";

    @Before
    public void resetProcessState() {
        StandIn.resetProcessState();
    }

    @Test
    public void registeringNeedsEmailNamePasswordConsentAndAPinToTheCard() {
        StandIn.chooseCinema("hafen");
        ProfileActivity profile = open(ProfileActivity.class);
        StandIn.await(() -> profile.findViewById(R.id.button_register) != null);
        profile.findViewById(R.id.button_register).performClick();
        StandIn.await(() -> profile.findViewById(R.id.et_profile_email) != null);
        field(profile, R.id.et_profile_email).setText("regel@example.org");
        field(profile, R.id.et_profile_pwd).setText("regel123");
        CheckBox consent = profile.findViewById(R.id.cb_privacy_and_terms);
        consent.setChecked(true);
        // Everything is given except the name.
        press(profile, R.id.tv_wheel);
        assertEquals(INCOMPLETE, ShadowToast.getTextOfLatestToast());

        field(profile, R.id.et_profile_name).setText("regel");
        // The name is now given, but consent is withdrawn.
        consent.setChecked(false);
        press(profile, R.id.tv_wheel);
        // The count proves a second toast was shown, since the latest text alone would be the same
        // if only the first had appeared.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(INCOMPLETE, ShadowToast.getTextOfLatestToast());

        consent.setChecked(true);
        // The card section is opened and only a card number is entered, with no PIN.
        press(profile, R.id.button_customercard_expand);
        field(profile, R.id.et_profile_cardid).setText("4000765432");
        press(profile, R.id.tv_wheel);
        assertEquals("Please enter your customer card number and PIN.", ShadowToast.getTextOfLatestToast());
        // None of the three attempts signed anybody in.
        assertFalse(auth().currentUser().isPresent());
    }

    @Test
    public void emailAddressesFollowThePattern() {
        assertTrue(Regex.E_MAIL.validate("anna.berger@example.org"));
        // An address without a dot in the host part, one with a space and the empty string are
        // each rejected.
        assertFalse(Regex.E_MAIL.validate("anna.berger@example"));
        assertFalse(Regex.E_MAIL.validate("anna berger@example.org"));
        assertFalse(Regex.E_MAIL.validate(""));
    }

    @Test
    public void aMarsCinemaLetsTheLoginDialogSwitchToAGuestLoginByEmail() {
        StandIn.chooseCinema("hafen");
        open(PurchaseListActivity.class);
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog login = (MaterialDialog) ShadowDialog.getLatestDialog();

        login.getActionButton(DialogAction.NEUTRAL).performClick();
        // After the switch the lower field is no longer visible, so the guest login takes only the
        // address.
        assertTrue(login.findViewById(R.id.et_login_lower).getVisibility() != View.VISIBLE);
        ((KinoEditText) login.findViewById(R.id.et_login_upper)).setText("gast@example.org");
        login.getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.await(() -> !login.isShowing());
        assertTrue(auth().currentUser().get().isGuest());
    }

    @Test
    public void aKinoheldCinemaSignsInToAnAccountByEmailAloneAndRefusesABadAddress() {
        StandIn.chooseCinema("lindenau");
        ProfileActivity profile = open(ProfileActivity.class);
        StandIn.await(() -> profile.findViewById(R.id.button_login) != null);
        // For this cinema the profile has no password field at all.
        assertNull(profile.findViewById(R.id.et_login_pwd));

        field(profile, R.id.et_login_name).setText("clara.neumann@example");
        profile.findViewById(R.id.button_login).performClick();
        // The malformed address is refused at once; the toast is read right after the click.
        assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());

        field(profile, R.id.et_login_name).setText("clara.neumann@example.org");
        profile.findViewById(R.id.button_login).performClick();
        StandIn.await(() -> auth().currentUser().isPresent());
        assertFalse(auth().currentUser().get().isGuest());
    }

    @Test
    public void aGuestBecomesAnAccountOnceNameAndPasswordAreGiven() {
        StandIn.chooseCinema("hafen");
        AppComponent app = StandIn.component();
        // The credentials carry only an e-mail address. The returned user is made the current
        // account through updateAccount before the screen opens.
        User guest = app.apiManager().login(Credentials.create(User.newBuilder().email("wandel@example.org").build())).blockingGet();
        app.authManager().updateAccount(guest).blockingGet();
        ProfileActivity profile = open(ProfileActivity.class);
        StandIn.await(() -> profile.findViewById(R.id.tv_profile_guestnotice) != null);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_profile_guestnotice).getVisibility());

        press(profile, R.id.tv_wheel);
        // Submitting with name and password still empty gives the incomplete message.
        assertEquals(INCOMPLETE, ShadowToast.getTextOfLatestToast());

        field(profile, R.id.et_profile_name).setText("wandel");
        field(profile, R.id.et_profile_pwd).setText("wandel123");
        press(profile, R.id.tv_wheel);
        StandIn.await(() -> !auth().currentUser().get().isGuest());
        // A fresh sign-in with the new password shows that the server stored both the password and
        // the user name.
        assertEquals("wandel", StandIn.signIn("wandel@example.org", "wandel123").getUserName());
    }

    /** A press on a button bound by ButterKnife, which ignores a second press before the looper ran. */
    private static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets the next press in the same test be handled.
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Activity> T open(Class<T> activity) {
        return StandIn.launch(new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    private static KinoEditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static AuthManager auth() {
        return StandIn.component().authManager();
    }
}
