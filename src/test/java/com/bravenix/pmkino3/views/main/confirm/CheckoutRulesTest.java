/*
 * Robolectric tests of checkout rules on the confirmation screen and the payment page, run against
 * the server from StandIn.server(). They reuse the helpers in CheckoutTest: confirmScreen,
 * positive, text and string. Each test starts from the state that signIn builds. Most tests walk
 * the UI from the seat map to the confirmation screen and then inspect the Intent that screen
 * starts. One test builds Availability objects directly from parsed GetInfo data and checks the
 * allowed checkout options without any UI. CinemaServer.setExternalPaymentPaid is switched on only
 * inside try blocks and switched off in finally, so later tests see an unpaid provider.
 */
package com.bravenix.pmkino3.views.main.confirm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bravenix.pmkino3.models.CartType;
import com.bravenix.pmkino3.models.SinglePerformance;
import com.bravenix.pmkino3.models.Theatre;
import com.bravenix.pmkino3.models.TicketCounts;
import com.bravenix.pmkino3.models.Voucher;
import com.bravenix.pmkino3.models.api.GetInfo;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.ui.KinoEditText;
import com.bravenix.pmkino3.ui.TheatreView;
import com.bravenix.pmkino3.utils.KinoUtil;
import com.bravenix.pmkino3.utils.KinoUtil;
import com.bravenix.pmkino3.views.main.booking.BookingActivity;
import com.bravenix.pmkino3.views.payment.PaymentDeadline;

import de.drivein.android.R;
import de.drivein.stub.CinemaServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.ZonedDateTime;

import java.io.IOException;

import static com.bravenix.pmkino3.views.main.confirm.CheckoutTest.confirmScreen;
import static com.bravenix.pmkino3.views.main.confirm.CheckoutTest.positive;
import static com.bravenix.pmkino3.views.main.confirm.CheckoutTest.string;
import static com.bravenix.pmkino3.views.main.confirm.CheckoutTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checkout's rules: what a voucher or the card leaves to pay, who may reserve what, the payment deadline. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutRulesTest {

    /**
     * As a ClassRule the server wraps the whole class, so every test in it shares one server.
     */
    @ClassRule
    public static final ExternalResource server = StandIn.server();

    /**
     * The reset comes first, so a cinema choice or a sign-in from an earlier test can't carry over
     * into the cinema and user chosen here.
     */
    @Before
    public void signIn() {
        StandIn.resetProcessState();
        StandIn.chooseCinema("hafen");
        StandIn.signIn("anna.berger@example.org", "anna1234");
    }

    /**
     * A voucher that covers only part of the price doesn't finish the order by itself. Paying
     * starts the payment page with PAID_EXTERNAL and passes the voucher along in the voucher_id
     * extra.
     */
    @Test
    public void aVoucherBelowThePriceLeavesTheRestToThePaymentPage() {
        Activity confirm = confirmScreen(1003, "Erwachsene", 2);
        ((EditText) confirm.findViewById(R.id.et_voucher)).setText("WERT5");
        // The voucher check runs in the background, so the status text is polled until it reads
        // the valid string before pay is pressed.
        StandIn.await(() -> text(confirm, R.id.tv_voucher_status).equals(string(R.string.tv_voucher_status_valid)));

        confirm.findViewById(R.id.button_pay).performClick();
        Intent payment = StandIn.nextStarted(confirm);
        assertEquals(CartType.PAID_EXTERNAL, payment.getSerializableExtra("reservation_method"));
        assertEquals("WERT5", ((Voucher) payment.getParcelableExtra("voucher_id")).getVoucherId());
    }

    /**
     * Checks that after a valid voucher is entered and then cleared, the customer card checkbox
     * can be ticked.
     */
    @Test
    public void onceTheVoucherIsClearedTheCardCanBeChosen() {
        Activity confirm = confirmScreen(1003, "Erwachsene", 1);
        EditText voucher = confirm.findViewById(R.id.et_voucher);
        voucher.setText("WERT5");
        StandIn.await(() -> text(confirm, R.id.tv_voucher_status).equals(string(R.string.tv_voucher_status_valid)));
        voucher.setText("");
        // An empty status shows that the cleared field has been processed before the card is
        // tried.
        StandIn.await(() -> text(confirm, R.id.tv_voucher_status).isEmpty());

        confirm.findViewById(R.id.checkbox_customercard).performClick();
        assertTrue(((CheckBox) confirm.findViewById(R.id.checkbox_customercard)).isChecked());
    }

    /**
     * With 4 tickets the discounted total is more than the card's balance. Ticking the card is
     * therefore refused and the checkbox stays unchecked. A dialog offers a deposit instead, and a
     * paid deposit of 20 then shows the success message with the new balance.
     */
    @Test
    public void aCardWithoutEnoughBalanceOffersATopUp() throws Exception {
        Activity confirm = confirmScreen(1003, "Erwachsene", 4); // 38.00 less 2 x 10 % > 31.10
        confirm.findViewById(R.id.checkbox_customercard).performClick();
        assertFalse(((CheckBox) confirm.findViewById(R.id.checkbox_customercard)).isChecked());
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.button_customercard_deposit), offer.getActionButton(DialogAction.POSITIVE).getText().toString());

        // Accepting the offer opens a second dialog with an amount field; it appears after
        // background work, so the test waits for its input field.
        positive();
        StandIn.await(() -> CheckoutTest.shownDialog().getInputEditText() != null);
        MaterialDialog amount = CheckoutTest.shownDialog();
        amount.getInputEditText().setText("20");
        amount.getActionButton(DialogAction.POSITIVE).performClick();
        // The provider counts as paid only for this one payment, and the finally block resets it
        // even if the assertion fails.
        CinemaServer.setExternalPaymentPaid(true);
        try {
            assertEquals(Activity.RESULT_OK, CheckoutTest.payOnPage(confirm, StandIn.nextStarted(confirm)));
        } finally {
            CinemaServer.setExternalPaymentPaid(false);
        }
        // The success text formats the new balance in the cinema's locale: 31.10 + 20 = 51.10.
        StandIn.await(() -> CheckoutTest.find(((MaterialDialog) ShadowDialog.getLatestDialog()).getView(),
                string(R.string.dialog_customercard_deposit_success,
                        KinoUtil.toCurrencyString(51.10f, StandIn.component().cinemaInfoProvider().getCinema().get().getLocale()))) != null);
    }

    /**
     * A selection that holds a seat which can only be bought can't be reserved. After the
     * reservation is confirmed, the dialog names the buy-only seats.
     */
    @Test
    public void seatsThatCanOnlyBeBoughtCannotBeReserved() {
        Intent intent = StandIn.bookingIntent(1001);
        BookingActivity booking = StandIn.launch(intent);
        StandIn.chooseTickets(booking, "Erwachsene", 1);
        TheatreView map = booking.findViewById(R.id.theatre_view);
        StandIn.await(() -> map.getSelectedSeats().size() == 1);
        Theatre theatre = StandIn.theatre(intent.getParcelableExtra("performance"));
        // The map's suggested seat is tapped first, then the seat at 7, 0.
        StandIn.tapSeat(map, theatre, map.getSelectedSeats().get(0));
        StandIn.tapSeat(map, theatre, theatre.seatAt(7, 0).get()); // Loge
        booking.findViewById(R.id.tv_proceed).performClick();
        // The confirmation screen is launched from the Intent the booking screen started, so it
        // carries the reservation made by proceeding.
        StandIn.await(() -> shadowOf(booking).peekNextStartedActivity() != null);
        Activity confirm = StandIn.launch(StandIn.nextStarted(booking));
        // Here the reserve button, not the pay button, marks the screen as ready, because this
        // test presses reserve.
        StandIn.await(() -> confirm.findViewById(R.id.button_reserve).getVisibility() == View.VISIBLE);

        confirm.findViewById(R.id.button_reserve).performClick();
        positive();
        StandIn.await(() -> CheckoutTest.find(((MaterialDialog) ShadowDialog.getLatestDialog()).getView(),
                string(R.string.dialog_confirmres_some_seats_buy_only)) != null);
    }

    /**
     * Builds Availability with 3 tickets under price group "1". With the fourth argument true,
     * isGuestBuyOnly holds and reservation is off. With it false, maxSeats 3 allows reserving 3
     * seats, but maxSeats 2 is below the 3 tickets, so reservation is off. A performance that
     * isn't reservable is purchase-only.
     */
    @Test
    public void guestsCanOnlyBuyAndReservationsKeepToTheLimit() throws IOException {
        TicketCounts three = new TicketCounts();
        three.put("1", 3);
        assertTrue(new Availability(three, null, performance(true, 3), true, null).isGuestBuyOnly());
        assertFalse(new Availability(three, null, performance(true, 3), true, null).reservationEnabled());
        assertTrue(new Availability(three, null, performance(true, 3), false, null).reservationEnabled());
        assertFalse(new Availability(three, null, performance(true, 2), false, null).reservationEnabled());
        assertTrue(new Availability(three, null, performance(false, 3), false, null).purchaseOnly());
    }

    /**
     * The payment page gets a deadline one second in the past. The "Lastschrift" option asks for
     * fields in a dialog, and after those are filled the page's redirect ends with RESULT_CANCELED
     * and the timeout toast.
     */
    @Test
    public void anOptionsFieldsAreAskedForAndAPaymentPastTheDeadlineFails() throws Exception {
        Activity confirm = confirmScreen(1002, "Erwachsene", 1);
        confirm.findViewById(R.id.button_pay).performClick();
        // The deadline extra is overwritten on the started Intent before launch, so the page opens
        // already past its deadline.
        Intent intent = StandIn.nextStarted(confirm).putExtra("payment_deadline", new PaymentDeadline(ZonedDateTime.now().minusSeconds(1)));
        Activity payment = StandIn.launch(intent);
        CheckoutTest.find(CheckoutTest.shownDialog().getView(), "Lastschrift").performClick();
        MaterialDialog fields = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The inputs are taken by position: child 1 gets the IBAN, child 2 the name, and child 0
        // is left as it is.
        ViewGroup inputs = fields.findViewById(R.id.paymentoptions_content_view);
        ((KinoEditText) inputs.getChildAt(1)).setText("DE02120300000000202051"); // IBAN
        ((KinoEditText) inputs.getChildAt(2)).setText("Anna Berger");
        fields.getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.await(() -> payment.findViewById(R.id.web_view) != null); // the stand-in checks the fields
        WebView web = payment.findViewById(R.id.web_view);

        // The page's last loaded URL is handed back to its WebViewClient as a navigation, and that
        // produces the result and toast asserted below.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        assertEquals(string(R.string.toast_errorpaymenttimeout), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds performance 1001 from GetInfo JSON parsed by LoganSquare, with 50 free seats and
     * purchasable true; only reservable and maxSeats vary.
     */
    private static SinglePerformance performance(boolean reservable, int maxSeats) throws IOException {
        GetInfo info = LoganSquare.parse("{\"freeSeats\":50,\"maxSeats\":" + maxSeats + ",\"reservable\":" + reservable
                + ",\"purchasable\":true}", GetInfo.class);
        return new SinglePerformance(1001, info, null);
    }
}
