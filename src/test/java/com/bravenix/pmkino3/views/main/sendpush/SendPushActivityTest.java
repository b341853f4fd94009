/*
 * Tests the admin push screen. Before each test an admin signs in, the app's dynamic shortcut with
 * id adminpush is looked up, and its intent is launched, leaving the screen in the activity field.
 * One test picks a movie in a MaterialDialog, enters title and message, confirms the consent
 * dialog and finds the payload at CinemaServer. The other checks that empty input only shows an
 * error toast, and that the consent checkbox both enables the send button and stores the consent.
 * Robolectric applies the PlayServices shadow to every test here.
 */
package com.bravenix.pmkino3.views.main.sendpush;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravenix.pmkino3.testing.PlayServices;
import com.bravenix.pmkino3.testing.StandIn;

import de.drivein.android.R;
import de.drivein.stub.CinemaServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class SendPushActivityTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    /**
     * Set in openAsAdmin before each test and used by both tests.
     */
    private SendPushActivity activity;

    /** The admin opens "admin push" from the app's launcher shortcut. */
    @Before
    public void openAsAdmin() {
        StandIn.chooseCinema("hafen");
        StandIn.signIn("admin@example.org", "admin1234");
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // Waits until the adminpush shortcut is listed. The stream lookup below calls get() and
        // would throw NoSuchElementException if the shortcut were missing.
        StandIn.await(() -> shortcuts.getDynamicShortcuts().stream().anyMatch(s -> s.getId().equals("adminpush")));
        ShortcutInfo adminPush = shortcuts.getDynamicShortcuts().stream()
                .filter(s -> s.getId().equals("adminpush")).findFirst().get();
        // Copies the shortcut intent and sets the component that the package manager resolves, so
        // StandIn.launch receives an intent that names the activity explicitly.
        Intent intent = new Intent(adminPush.getIntent()).setComponent(adminPush.getIntent()
                .resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        activity = StandIn.launch(intent);
    }

    @Test
    public void adminSendsMessageForMovie() {
        activity.findViewById(R.id.button_sendpush_movie).performClick();
        // The movie list opens as a dialog, which is waited for before it is cast to
        // MaterialDialog.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog movies = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Selects the view whose text is exactly Nebelmond. The payload check below expects
        // movieID 1003 for it.
        find(movies.getView(), "Nebelmond").performClick();
        movies.getActionButton(DialogAction.POSITIVE).performClick();
        ((EditText) activity.findViewById(R.id.et_sendpush_title)).setText("Heute Abend");
        ((EditText) activity.findViewById(R.id.et_sendpush_message)).setText("Nebelmond um 20 Uhr");
        activity.findViewById(R.id.button_sendpush_send).performClick();

        // Pressing send with both fields filled opens the consent dialog, which is now the latest
        // dialog.
        MaterialDialog consent = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) consent.getView().findViewById(R.id.md_promptCheckbox)).setChecked(true);
        consent.getActionButton(DialogAction.POSITIVE).performClick();

        String sent = activity.getString(R.string.toast_sendpush_success);
        // The success toast is awaited before the server's pushes are read.
        StandIn.await(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        List<String> pushes = CinemaServer.latest().pushes("hafen");
        assertEquals(1, pushes.size());
        // The payload is passed as the failure message, so a failed check prints what was sent.
        assertTrue(pushes.get(0), pushes.get(0).contains("\"title\":\"Heute Abend\""));
        assertTrue(pushes.get(0), pushes.get(0).contains("\"message\":\"Nebelmond um 20 Uhr\""));
        assertTrue(pushes.get(0), pushes.get(0).contains("\"movieID\":1003"));
    }

    /** Sending needs title and text, and the consent ticked: unticking withdraws it again. */
    @Test
    public void sendingNeedsInputAndConsent() {
        // With both fields empty, send shows the incomplete-input toast and opens no dialog.
        activity.findViewById(R.id.button_sendpush_send).performClick();
        assertEquals(activity.getString(R.string.toast_errorincompleteinput), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) activity.findViewById(R.id.et_sendpush_title)).setText("Heute Abend");
        ((EditText) activity.findViewById(R.id.et_sendpush_message)).setText("Kino!");
        activity.findViewById(R.id.button_sendpush_send).performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        CheckBox box = consent.findViewById(R.id.md_promptCheckbox);
        View send = ((MaterialDialog) consent).getActionButton(DialogAction.POSITIVE);
        // The positive button follows the checkbox in both directions. Each change is also written
        // to storage as the push consent flag.
        assertFalse(send.isEnabled());
        box.setChecked(true);
        assertTrue(send.isEnabled());
        assertTrue(StandIn.component().storage().isPushNotificationConsentGiven());
        box.setChecked(false);
        assertFalse(send.isEnabled());
        assertFalse(StandIn.component().storage().isPushNotificationConsentGiven());
    }

    /**
     * Searches depth-first for the first TextView, or subclass such as Button, whose text equals
     * the given string. It returns null when none matches, and the caller's performClick would
     * then throw NullPointerException.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
