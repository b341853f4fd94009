/*
 * Robolectric tests of finishing a reservation on the confirmation screen: reserving unpaid,
 * paying by voucher, customer card or external payment page, cancelling by countdown or back, and
 * giving contact info. The file also holds static helpers that CheckoutRulesTest reuses.
 * confirmScreen drives the booking screen to a ready confirmation screen. pay and payOnPage carry
 * a payment through the payment page's WebView and hand its result back with receiveResult.
 * purchased reads the Intent the confirmation screen starts and checks that the ticket also
 * reached storage for the current user. The dialog helpers act on ShadowDialog's latest dialog,
 * and positive idles the main looper so the click's work has run before the next step.
 */
package com.bravenix.pmkino3.views.main.confirm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravenix.pmkino3.models.CartType;
import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.models.Reservation;
import com.bravenix.pmkino3.models.Seat;
import com.bravenix.pmkino3.models.Tickets;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.ui.KinoEditText;
import com.bravenix.pmkino3.ui.TheatreView;
import com.bravenix.pmkino3.views.main.booking.BookingActivity;
import com.bravenix.ui.TimerView;

import de.drivein.android.R;
import de.drivein.stub.CinemaServer;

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
import org.threeten.bp.ZonedDateTime;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checkout of a reservation on the confirmation screen, from the seat map to the stored tickets. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @ClassRule
    public static final ExternalResource server = StandIn.server();

    @Before
    public void signIn() {
        StandIn.resetProcessState();
        StandIn.chooseCinema("hafen");
        StandIn.signIn("anna.berger@example.org", "anna1234");
    }

    /**
     * Reserving stores a ticket that isn't bought, with method NOT_PAID.
     */
    @Test
    public void reservingWithoutPayingStoresAnUnpaidTicket() {
        Activity confirm = confirmScreen(1001, "Erwachsene", 2);
        // 2 x (Erwachsene 9.50 + Atmos 1.00) and 2 x 0.50 booking fee
        assertTrue(text(confirm, R.id.tv_price_topay).startsWith("22,00"));
        // The fee line is the fee format filled with the total fee: 2 × 0.50 = 1,00, written with
        // a comma as decimal separator.
        assertTrue(text(confirm, R.id.tv_fee).startsWith(string(R.string.tv_fee_format, "1,00")));

        confirm.findViewById(R.id.button_reserve).performClick();
        // Confirms the dialog that pressing reserve opens.
        positive();
        Tickets ticket = purchased(confirm);
        assertFalse(ticket.isBought());
        assertEquals(CartType.NOT_PAID, ticket.getMethod());
    }

    /**
     * The voucher covers the whole price, so the amount to pay reads 0,00 and the order completes
     * as PAID_VOUCHER without the payment page.
     */
    @Test
    public void payingWithAVoucherStoresABoughtTicket() {
        Activity confirm = confirmScreen(1002, "Erwachsene", 2);
        enterVoucher(confirm, "WERT25");
        StandIn.await(() -> text(confirm, R.id.tv_voucher_status).equals(string(R.string.tv_voucher_status_valid)));
        assertTrue(text(confirm, R.id.tv_price_topay).startsWith("0,00"));

        confirm.findViewById(R.id.button_pay).performClick();
        positive();
        Tickets ticket = purchased(confirm);
        assertTrue(ticket.isBought());
        assertEquals(CartType.PAID_VOUCHER, ticket.getMethod());
        // The voucher is read back from the API; 6 remains on it after this order.
        assertEquals(6f, StandIn.component().apiManager().getVoucher("WERT25").blockingGet().getAmount(), 0.001f);
    }

    @Test
    public void anUnknownVoucherIsNotFound() {
        Activity confirm = confirmScreen(1003, "Erwachsene", 1);
        enterVoucher(confirm, "GIBTSNICHT");
        StandIn.await(() -> text(confirm, R.id.tv_voucher_status).equals(string(R.string.tv_voucher_status_not_found)));
    }

    @Test
    public void theCustomerCardPaysTheDiscountedPrice() {
        Activity confirm = confirmScreen(1001, "Erwachsene", 2);
        confirm.findViewById(R.id.checkbox_customercard).performClick();
        // 21.00 less the card's 10 % on both seats
        assertTrue(text(confirm, R.id.tv_customercard_value).startsWith("-2,10"));
        // With the card, the amount to pay is the 21.00 ticket price less 2.10, which gives 18,90;
        // the 1,00 fee seen when reserving isn't in it.
        assertTrue(text(confirm, R.id.tv_price_topay).startsWith("18,90"));

        confirm.findViewById(R.id.button_pay).performClick();
        positive();
        assertEquals(CartType.PAID_CUSTOMER, purchased(confirm).getMethod());
        // The card is charged the amount to pay: 31.10 − 18.90 = 12.20 left.
        assertEquals(31.10f - 18.90f, StandIn.component().apiManager().getCustomerCard().blockingGet().getBalance(), 0.001f);
    }

    /**
     * The first attempt, with the provider unpaid, returns RESULT_CANCELED, shows the failure
     * toast and starts nothing. The second, with the provider paid, returns RESULT_OK and stores a
     * bought PAID_EXTERNAL ticket.
     */
    @Test
    public void thePaymentPageFailsWhileUnpaidAndTheTicketIsStoredOncePaid() throws Exception {
        Activity confirm = confirmScreen(1005, "Erwachsene", 2);
        assertEquals(Activity.RESULT_CANCELED, pay(confirm));
        assertEquals(string(R.string.toast_errorpaymentfailed), ShadowToast.getTextOfLatestToast());
        // Nothing was started, so a failed payment doesn't lead on to the ticket screen.
        assertNull(shadowOf(confirm).peekNextStartedActivity());

        CinemaServer.setExternalPaymentPaid(true);
        try {
            assertEquals(Activity.RESULT_OK, pay(confirm));
        } finally {
            CinemaServer.setExternalPaymentPaid(false);
        }
        Tickets ticket = purchased(confirm);
        assertEquals(CartType.PAID_EXTERNAL, ticket.getMethod());
        assertTrue(ticket.isBought());
    }

    /**
     * Putting the timer's goal in the past ends the countdown at once. The toast shows, the screen
     * finishes, and the server's occupancy stops listing the reserved seats.
     */
    @Test
    public void theCountdownsEndDeletesTheReservation() {
        Activity confirm = confirmScreen(1003, "Ermäßigt", 2);
        // The seat labels are captured from the screen's reservation extra before the countdown
        // ends.
        List<String> seats = seats(confirm);
        ((TimerView) confirm.findViewById(R.id.timer_view)).setGoal(ZonedDateTime.now().minusSeconds(1));

        assertEquals(string(R.string.toast_reservationexpired), ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isFinishing());
        // Occupancy is polled until none of the reserved labels appear in it.
        StandIn.await(() -> occupied(confirm).stream().noneMatch(seats::contains));
    }

    /**
     * The header menu button only asks; the screen finishes once the question is confirmed, and
     * then the seats are freed.
     */
    @Test
    public void backCancelsTheReservationAfterAsking() {
        Activity confirm = confirmScreen(1002, "Ermäßigt", 2);
        List<String> seats = seats(confirm);
        confirm.findViewById(R.id.button_header_menu).performClick();
        assertFalse(confirm.isFinishing());

        positive();
        assertTrue(confirm.isFinishing());
        StandIn.await(() -> occupied(confirm).stream().noneMatch(seats::contains));
    }

    @Test
    public void aCinemaThatNeedsContactInfoAsksForIt() {
        // Switches to cinema lindenau and its user, replacing what @Before set up. After the
        // reservation is confirmed, a contact dialog appears, and once it is filled the order is
        // stored as NOT_PAID.
        StandIn.chooseCinema("lindenau");
        StandIn.signIn("clara.neumann@example.org", "clara1234");
        Activity confirm = confirmScreen(2001, "Normal", 1);
        confirm.findViewById(R.id.button_reserve).performClick();
        positive();

        MaterialDialog contact = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((KinoEditText) contact.findViewById(R.id.et_contact_info)).setText("0341 555777");
        contact.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(CartType.NOT_PAID, purchased(confirm).getMethod());
    }

    /** Books the seats the seat map suggests and opens the confirmation screen with the reservation. */
    static Activity confirmScreen(long movieId, String priceGroup, int tickets) {
        BookingActivity booking = StandIn.launch(StandIn.bookingIntent(movieId));
        StandIn.chooseTickets(booking, priceGroup, tickets);
        TheatreView map = booking.findViewById(R.id.theatre_view);
        // Proceeds only once the map has suggested one seat per ticket.
        StandIn.await(() -> map.getSelectedSeats().size() == tickets);
        booking.findViewById(R.id.tv_proceed).performClick();
        StandIn.await(() -> shadowOf(booking).peekNextStartedActivity() != null);
        Activity confirm = StandIn.launch(StandIn.nextStarted(booking));
        // The pay button turning visible marks the screen as ready, and callers rely on that.
        StandIn.await(() -> confirm.findViewById(R.id.button_pay).getVisibility() == View.VISIBLE);
        return confirm;
    }

    /** Pays on the payment page, as its user would, and hands the page's result back to the confirmation screen. */
    static int pay(Activity confirm) throws Exception {
        confirm.findViewById(R.id.button_pay).performClick();
        return payOnPage(confirm, StandIn.nextStarted(confirm));
    }

    /**
     * Launches the payment page from the given Intent and picks PayPal in its method dialog. It
     * follows the provider page's next link through the WebViewClient and delivers the page's
     * result to the confirmation screen. Callers choose the outcome beforehand with
     * CinemaServer.setExternalPaymentPaid.
     */
    static int payOnPage(Activity confirm, Intent intent) throws Exception {
        Activity payment = StandIn.launch(intent);
        find(shownDialog().getView(), "PayPal").performClick();
        StandIn.await(() -> payment.findViewById(R.id.web_view) != null);
        WebView web = payment.findViewById(R.id.web_view);
        // The provider page is read outside the WebView, and its next link is passed to
        // shouldOverrideUrlLoading, as a browser following it would do.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pageResult(shadowOf(web).getLastLoadedUrl()));
        assertTrue(payment.isFinishing());
        // receiveResult delivers the page's result to the confirmation screen with the same Intent
        // it started, as onActivityResult would.
        shadowOf(confirm).receiveResult(intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        return shadowOf(payment).getResultCode();
    }

    /** Where the payment page leads its user on (its "next" link). */
    private static String pageResult(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Finds the first anchor whose id is next. The href comes from HTML, so &amp; is
            // unescaped: for example a?x=1&amp;y=2 becomes a?x=1&y=2.
            Matcher next = Pattern.compile("id=\"next\" href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(next.find());
            return next.group(1).replace("&amp;", "&");
        }
    }

    /**
     * Waits for the next started activity and takes the first Tickets from its purchases extra. It
     * then checks that the current user's stored purchases, taken as the first emission, include
     * one with the same id, bought flag and seat count.
     */
    static Tickets purchased(Activity confirm) {
        StandIn.await(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        ArrayList<Tickets> purchases = StandIn.nextStarted(confirm).getParcelableArrayListExtra("purchases");
        Tickets ticket = purchases.get(0);
        List<Purchase> stored = StandIn.component().storage()
                .storedPurchases(StandIn.component().authManager().currentUser().get()).blockingFirst();
        assertTrue(stored.stream().anyMatch(p -> p.getId().equals(ticket.getId()) && p.isBought() == ticket.isBought()
                && ((Tickets) p).getSeats().size() == ticket.getSeats().size()));
        return ticket;
    }

    /** The dialog on screen, once the background work that opens it has landed. */
    static MaterialDialog shownDialog() {
        // A dialog can exist without showing yet, so both conditions are polled.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks positive on whichever dialog is latest, then runs the queued main-thread work so the
     * click's effects are visible to the next step.
     */
    static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search for the first TextView whose characters equal text. contentEquals
     * compares CharSequence content, so styled text still matches. Returns null when nothing
     * matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void enterVoucher(Activity confirm, String code) {
        ((EditText) confirm.findViewById(R.id.et_voucher)).setText(code);
    }

    private static List<String> seats(Activity confirm) {
        Reservation reservation = confirm.getIntent().getParcelableExtra("reservation");
        List<String> labels = new ArrayList<>();
        // A label is row name plus seat name, the same form occupied builds, so the two lists can
        // be compared.
        for (Seat seat : reservation.getSeats()) labels.add(seat.getRowName() + seat.getSeatName());
        return labels;
    }

    private static List<String> occupied(Activity confirm) {
        Reservation reservation = confirm.getIntent().getParcelableExtra("reservation");
        List<String> labels = new ArrayList<>();
        // Blocks on the API for the performance's occupied seats.
        for (Seat seat : StandIn.component().apiManager().getOccupancy(reservation.getPerformance()).blockingGet()) {
            labels.add(seat.getRowName() + seat.getSeatName());
        }
        return labels;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Formats a string resource with args through the Robolectric application, as the screens
     * under test display it.
     */
    static String string(int res, Object... args) {
        return RuntimeEnvironment.getApplication().getString(res, args);
    }
}
