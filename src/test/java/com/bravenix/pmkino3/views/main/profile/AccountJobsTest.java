/*
 * Robolectric tests that carry out each account task through its screen and read the outcome from
 * toasts, dialogs and AuthManager's current user. Before each test the process state is reset and
 * the same cinema chosen. Tests either sign in directly with StandIn.signIn or type into
 * KinoEditText fields found with field(). Screens are started through StandIn.launch, either from
 * an explicit intent built by open() or from the intent a drawer entry produces on a freshly
 * set-up MainActivity. The two verification-dialog tests share notVerifiedDialog(), which signs in
 * an unconfirmed account and returns the dialog its customer card screen shows.
 */
package com.bravenix.pmkino3.views.main.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.api.CacheControl;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.ui.KinoEditText;
import com.bravenix.pmkino3.views.main.MainActivity;
import com.bravenix.pmkino3.views.main.customercard.CustomerCardActivity;
import com.bravenix.pmkino3.views.main.purchase.list.PurchaseListActivity;
import com.bravenix.pmkino3.views.main.settings.SettingsActivity;

import de.drivein.android.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The account jobs against the stand-in's Kino am Hafen (MARS), each through its screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    /**
     * Account address shared by several tests; each test types the matching password itself.
     */
    private static final String ANNA = "anna.berger@example.org";

    @Before
    public void chooseCinema() {
        // The reset comes first, so the cinema choice applies to the fresh state and is not wiped
        // out.
        StandIn.resetProcessState();
        StandIn.chooseCinema("hafen");
    }

    @Test
    public void logsInFromTheProfileScreen() {
        // fromDrawer gives the intent of the Log in entry, and launch starts it and returns the
        // ProfileActivity.
        ProfileActivity profile = StandIn.launch(StandIn.fromDrawer(main(), "Log in"));
        StandIn.await(() -> profile.findViewById(R.id.button_login) != null);

        profile.findViewById(R.id.button_login).performClick();
        // told at once, without waiting for any answer: no call was made
        assertEquals("Please fill in all required fields.", ShadowToast.getTextOfLatestToast());

        field(profile, R.id.et_login_name).setText(ANNA);
        field(profile, R.id.et_login_pwd).setText("wrong");
        profile.findViewById(R.id.button_login).performClick();
        // A count of 2 means the answer to the wrong password has been shown, since the first
        // toast was the empty-field message.
        StandIn.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("E-mail address or password is wrong.", ShadowToast.getTextOfLatestToast());
        // A failed login must leave nobody signed in.
        assertFalse(auth().currentUser().isPresent());

        field(profile, R.id.et_login_pwd).setText("anna1234");
        profile.findViewById(R.id.button_login).performClick();
        // Waiting for the profile form is how the test waits for the successful answer.
        StandIn.await(() -> profile.findViewById(R.id.et_profile_email) != null);
        assertEquals("Welcome, anna!", ShadowToast.getTextOfLatestToast());
        assertEquals(ANNA, field(profile, R.id.et_profile_email).getText().toString());
    }

    @Test
    public void logsInFromTheDialogOfAScreenThatNeedsAnAccount() {
        open(PurchaseListActivity.class);
        // With nobody signed in, this screen opens a login dialog instead of the purchase list.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);

        MaterialDialog login = (MaterialDialog) ShadowDialog.getLatestDialog();
        // In this dialog the upper field takes the address and the lower field the password.
        field(login, R.id.et_login_upper).setText(ANNA);
        field(login, R.id.et_login_lower).setText("anna1234");
        login.getActionButton(DialogAction.POSITIVE).performClick();
        // The dialog closing marks the end of the login.
        StandIn.await(() -> !login.isShowing());
        assertEquals(ANNA, auth().currentUser().get().getEmail());
        // A full account, not the guest login that the dialog's neutral button switches to in
        // AccountRulesTest.
        assertFalse(auth().currentUser().get().isGuest());
    }

    @Test
    public void registersAndIsSignedInWithTheNewAccount() {
        ProfileActivity profile = open(ProfileActivity.class);
        StandIn.await(() -> profile.findViewById(R.id.button_register) != null);
        profile.findViewById(R.id.button_register).performClick();
        // The register button replaces the login form with the profile form, which the test waits
        // for.
        StandIn.await(() -> profile.findViewById(R.id.et_profile_email) != null);

        field(profile, R.id.et_profile_email).setText("neu@example.org");
        field(profile, R.id.et_profile_name).setText("neu");
        field(profile, R.id.et_profile_pwd).setText("neu12345");
        ((CheckBox) profile.findViewById(R.id.cb_privacy_and_terms)).setChecked(true);
        // tv_wheel is the control that submits the profile form.
        profile.findViewById(R.id.tv_wheel).performClick();

        // Both must hold: a user is signed in, and a dialog has been shown after registering.
        StandIn.await(() -> auth().currentUser().isPresent() && ShadowDialog.getLatestDialog() != null);
        User user = auth().currentUser().get();
        assertEquals("neu@example.org", user.getEmail());
        // A newly registered account starts with its e-mail address unconfirmed.
        assertTrue(user.isEmailUnconfirmed());
    }

    @Test
    public void resetsThePasswordOfTheTypedAddress() {
        ProfileActivity profile = open(ProfileActivity.class);
        StandIn.await(() -> profile.findViewById(R.id.button_resetpwd) != null);
        field(profile, R.id.et_login_name).setText(ANNA);
        profile.findViewById(R.id.button_resetpwd).performClick();

        MaterialDialog reset = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The reset dialog is prefilled with the address typed into the login field.
        assertEquals(ANNA, reset.getInputEditText().getText().toString());
        reset.getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.await(() -> !reset.isShowing());
        assertEquals("We have sent you an e-mail to reset your password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editsTheProfile() {
        // Signing in before the screen opens makes it load with this account's data.
        StandIn.signIn(ANNA, "anna1234");
        ProfileActivity profile = open(ProfileActivity.class);
        StandIn.await(() -> profile.findViewById(R.id.et_profile_city) != null);
        assertEquals("Hamburg", field(profile, R.id.et_profile_city).getText().toString());

        field(profile, R.id.et_profile_city).setText("Altona");
        profile.findViewById(R.id.tv_wheel).performClick();
        StandIn.await(() -> "Your profile has been saved.".equals(ShadowToast.getTextOfLatestToast()));
        // The local current user must carry the new city at once.
        assertEquals("Altona", auth().currentUser().get().getCity());
        // A FORCE_NETWORK fetch shows what the server stored. The newsletter flag is checked as
        // well, so a save that wrote the city but reset other fields would fail.
        User saved = StandIn.component().apiManager().getUser(CacheControl.FORCE_NETWORK).blockingGet();
        assertEquals("Altona", saved.getCity());
        assertTrue(saved.isSubscribedToNewsletter());
    }

    @Test
    public void aCardHoldersProfileShowsTheCardAndOffersATopUp() {
        StandIn.signIn(ANNA, "anna1234");
        ProfileActivity profile = open(ProfileActivity.class);
        StandIn.await(() -> profile.findViewById(R.id.button_customercard_deposit) != null);
        assertEquals("4000123456", ((TextView) profile.findViewById(R.id.tv_profile_cardid)).getText().toString());
        // The card number must be set and also visible on screen.
        assertTrue(profile.findViewById(R.id.tv_profile_cardid).isShown());

        profile.findViewById(R.id.button_customercard_deposit).performClick();
        // The top-up shows a dialog; the test only checks that it is showing.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signingInAfterComingBackToTheProfileScreenShowsTheProfileOnce() {
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        // Two full pause, stop, restart, start and resume cycles before logging in. The test then
        // checks that the login still creates exactly one fragment.
        for (int i = 0; i < 2; i++) controller.pause().stop().restart().start().resume();
        ProfileActivity profile = controller.get();
        StandIn.await(() -> profile.findViewById(R.id.button_login) != null);
        List<Fragment> created = new ArrayList<>();
        // Registered after the cycles, so only fragments created by the login are recorded. false
        // limits the callbacks to this FragmentManager and leaves out child managers.
        profile.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle state) {
                created.add(fragment);
            }
        }, false);

        field(profile, R.id.et_login_name).setText(ANNA);
        field(profile, R.id.et_login_pwd).setText("anna1234");
        profile.findViewById(R.id.button_login).performClick();
        StandIn.await(() -> profile.findViewById(R.id.et_profile_email) != null);
        // Runs any fragment work still queued on the main looper before the count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, created.size());
    }

    @Test
    public void logsOutThroughTheDrawersLogoutEntry() {
        StandIn.signIn(ANNA, "anna1234");
        Activity profile = StandIn.launch(StandIn.fromDrawer(main(), "Log out"));

        StandIn.await(() -> profile.findViewById(R.id.button_login) != null);
        // The logout is reported by a toast on the screen that the entry opens.
        assertEquals("You have been logged out.", ShadowToast.getTextOfLatestToast());
        assertFalse(auth().currentUser().isPresent());
    }

    @Test
    public void resendsTheVerificationMailFromTheNotVerifiedDialog() {
        MaterialDialog notVerified = notVerifiedDialog();
        // In this dialog the NEUTRAL button sends the confirmation mail again.
        notVerified.getActionButton(DialogAction.NEUTRAL).performClick();
        StandIn.await(() -> !notVerified.isShowing());
        assertEquals("A new confirmation e-mail has been sent to ben.neu@example.org.", ShadowToast.getTextOfLatestToast());
    }

    /** Ben (e-mail not verified) opens the customer card: the dialog that tells him so. */
    private static MaterialDialog notVerifiedDialog() {
        StandIn.signIn("ben.neu@example.org", "ben12345");
        // For this unconfirmed account, the customer card screen shows a dialog.
        open(CustomerCardActivity.class);
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);

        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** OK closes the dialog while the resend is still under way: its answer shows nothing afterwards. */
    @Test
    public void closingTheNotVerifiedDialogDropsAResendUnderWay() {
        MaterialDialog notVerified = notVerifiedDialog();
        // Toast count before the resend, to show afterwards that no toast was added.
        int toasts = ShadowToast.shownToastCount();
        // Every io scheduler is replaced by a TestScheduler, whose work waits until
        // triggerActions, so the resend is still pending when OK is pressed.
        TestScheduler io = new TestScheduler(); // the resend goes out only once OK has been handled
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            notVerified.getActionButton(DialogAction.NEUTRAL).performClick();
            notVerified.getActionButton(DialogAction.POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        } finally {
            // null removes the override, so the other tests get the normal io scheduler again.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Releases the held resend after the dialog has closed; idling the looper then delivers
        // anything it posts to the main thread.
        io.triggerActions();
        ShadowLooper.idleMainLooper();
        assertFalse(notVerified.isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void deletesTheAccountFromTheSettings() {
        StandIn.signIn("admin@example.org", "admin1234");
        FragmentActivity settings = open(SettingsActivity.class);
        // get(0) requires the preference fragment to be the first fragment in the activity.
        PreferenceFragmentCompat preferences = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);

        // Preferences are looked up by their key string resources.
        preferences.findPreference(settings.getString(R.string.pref_account_delete___key)).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.await(() -> !confirm.isShowing());

        assertFalse(auth().currentUser().isPresent());
        // The account preference is gone once nobody is signed in.
        assertNull(preferences.findPreference(settings.getString(R.string.pref_account___key)));
        // Signing in again with the same credentials must throw, which shows the account no longer
        // exists.
        assertThrows(RuntimeException.class, () -> StandIn.signIn("admin@example.org", "admin1234"));
    }

    private static MainActivity main() {
        // A new MainActivity on each call, taken through Robolectric's setup (create, start,
        // resume, made visible).
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static <T extends Activity> T open(Class<T> activity) {
        // The application context is used to build the intent, so no running activity is needed.
        return StandIn.launch(new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /**
     * There are two overloads because activities and MaterialDialog each have their own
     * findViewById; the generic return is assigned as KinoEditText.
     */
    private static KinoEditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static KinoEditText field(MaterialDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private static AuthManager auth() {
        return StandIn.component().authManager();
    }
}
