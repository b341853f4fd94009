/*
 * Robolectric tests of the customer card screen: showing balance, points and history, attaching a
 * card by number and PIN, depositing through the payment page, and a login request after
 * recreation. Each test signs in its own user. @Before only resets state and picks cinema hafen,
 * and @After always resets the provider's paid flag, which the deposit test leaves switched on.
 * deposit walks the user's path: the deposit dialog, then stopping the card screen, then the
 * payment page and its WebView, then handing back the result and resuming.
 */
package com.bravenix.pmkino3.views.main.customercard;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravenix.pmkino3.models.event.LoginRequired;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.ui.KinoEditText;
import com.bravenix.pmkino3.views.main.MainActivity;
import com.bravenix.pmkino3.views.payment.PaymentActivity;

import de.drivein.android.R;
import de.drivein.stub.CinemaServer;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer card screen against the stand-in: view, attach with PIN, deposit through the payment page. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCardJobsTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    @Before
    public void chooseCinema() {
        StandIn.resetProcessState();
        StandIn.chooseCinema("hafen");
    }

    /**
     * Runs after every test, failed ones too, so a paid provider never carries into the next test.
     */
    @After
    public void providerUnpaid() {
        CinemaServer.setExternalPaymentPaid(false);
    }

    @Test
    public void showsBalancePointsAndHistoryOfTheCard() {
        StandIn.signIn("anna.berger@example.org", "anna1234");
        // MainActivity is fully set up so the card screen can be reached through the drawer by its
        // label.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomerCardActivity card = StandIn.launch(StandIn.fromDrawer(main, "Customer card"));

        // The expected balance has a non-breaking space before the euro sign.
        awaitBalance(card, "31,10\u00a0€");
        assertEquals("Card number: 4000123456", text(card, R.id.tv_customercard_id));
        assertEquals("Points: 121", text(card, R.id.tv_customercard_points));
        // The card's history list shows four entries.
        assertEquals(4, ((RecyclerView) card.findViewById(R.id.rv_customercard)).getAdapter().getItemCount());
    }

    /**
     * This user starts without a card. A wrong PIN gives a toast and leaves the dialog open for a
     * retry; the right PIN attaches the card and the screen shows its balance.
     */
    @Test
    public void attachingTellsAWrongPinAndAttachesWithTheRightOne() {
        StandIn.signIn("admin@example.org", "admin1234");
        CustomerCardActivity card = StandIn.launch(new Intent(RuntimeEnvironment.getApplication(), CustomerCardActivity.class));
        StandIn.await(() -> card.findViewById(R.id.button_customercard_attach).getVisibility() == View.VISIBLE);
        assertEquals("No customer card is attached to your account yet.", text(card, R.id.tv_customercard_status));

        card.findViewById(R.id.button_customercard_attach).performClick();
        MaterialDialog attach = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((KinoEditText) attach.findViewById(R.id.et_customercard_attach_id)).setText("4000765432");
        ((KinoEditText) attach.findViewById(R.id.et_customercard_attach_pin)).setText("1111");
        attach.getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Card number and PIN do not match.", ShadowToast.getTextOfLatestToast());
        assertTrue(attach.isShowing());

        ((KinoEditText) attach.findViewById(R.id.et_customercard_attach_pin)).setText("4321");
        attach.getActionButton(DialogAction.POSITIVE).performClick();
        awaitBalance(card, "10,00\u00a0€");
        // Attaching also sets the card id on the signed-in user.
        assertEquals("4000765432", StandIn.component().authManager().currentUser().get().getCardId());
    }

    /**
     * A deposit of 20 while the provider is unpaid leaves both the shown balance and the server's
     * balance at 31.10. With the provider paid, the same deposit gives 31.10 + 20 = 51.10.
     */
    @Test
    public void depositRaisesTheBalanceOnlyOnceTheProviderHasPaid() throws IOException {
        StandIn.signIn("anna.berger@example.org", "anna1234");
        ActivityController<CustomerCardActivity> card = Robolectric.buildActivity(CustomerCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerCardActivity.class)).setup();
        awaitBalance(card.get(), "31,10\u00a0€");

        deposit(card, "20");
        awaitBalance(card.get(), "31,10\u00a0€");
        assertEquals(31.10f, StandIn.component().apiManager().getCustomerCard().blockingGet().getBalance(), 0.001f);

        CinemaServer.setExternalPaymentPaid(true);
        deposit(card, "20");
        awaitBalance(card.get(), "51,10\u00a0€");
    }

    @Test
    public void aLoginRequestAfterTurningTheScreenAsksOnce() {
        StandIn.signIn("anna.berger@example.org", "anna1234");
        ActivityController<CustomerCardActivity> card = Robolectric.buildActivity(CustomerCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerCardActivity.class)).setup();
        awaitBalance(card.get(), "31,10\u00a0€");
        // Recreated twice before the event, so any handler left behind by the earlier instances is
        // still present when it arrives.
        card.recreate().recreate();
        awaitBalance(card.get(), "31,10\u00a0€");

        StandIn.component().eventStream().emit(new LoginRequired()); // what any request answered 403 sends
        // Lets the event be delivered on the main thread before dialogs are counted; one shown
        // dialog means one prompt for all three instances.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** Top up through the deposit dialog and the payment page, then come back to the card screen. */
    private static void deposit(ActivityController<CustomerCardActivity> card, String amount) throws IOException {
        card.get().findViewById(R.id.button_customercard_deposit).performClick();
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(amount);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Taken before pausing, because result delivery later needs this same Intent.
        Intent toPayment = StandIn.nextStarted(card.get());
        // Pausing and stopping the card screen, and later restarting and resuming it, walks the
        // lifecycle the card screen goes through when the payment page covers it and then returns.
        card.pause().stop();

        PaymentActivity payment = StandIn.launch(toPayment);
        // Waits until the payment page's own method dialog replaces the deposit dialog as the
        // latest one.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != dialog);
        StandIn.withText(((MaterialDialog) ShadowDialog.getLatestDialog()).getView(), "PayPal").performClick();
        // A loaded URL is needed as well as the WebView before the provider page can be followed.
        StandIn.await(() -> payment.findViewById(R.id.web_view) != null
                && shadowOf((WebView) payment.findViewById(R.id.web_view)).getLastLoadedUrl() != null);
        followProviderPage(payment.findViewById(R.id.web_view));
        assertTrue(payment.isFinishing());

        ShadowActivity result = shadowOf(payment);
        shadowOf(card.get()).receiveResult(toPayment, result.getResultCode(), result.getResultIntent());
        card.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    /** What the WebView does: load the provider's page and follow where it sends the browser. */
    private static void followProviderPage(WebView web) throws IOException {
        String url = shadowOf(web).getLastLoadedUrl();
        // The page is fetched with OkHttp. It is passed as the assertion message, so a missing
        // next link shows the page that was received.
        String page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        Matcher next = Pattern.compile("id=\"next\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, next.find());
        // The next link's &amp; is unescaped before it is handed to the WebViewClient as a
        // navigation.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next.group(1).replace("&amp;", "&"));
    }

    /**
     * Polls until the content layout exists and is visible and the balance text equals the
     * expected string.
     */
    private static void awaitBalance(CustomerCardActivity card, String balance) {
        StandIn.await(() -> card.findViewById(R.id.l_content) != null
                && card.findViewById(R.id.l_content).getVisibility() == View.VISIBLE
                && balance.equals(text(card, R.id.tv_customercard_balance)));
    }

    private static String text(CustomerCardActivity card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
