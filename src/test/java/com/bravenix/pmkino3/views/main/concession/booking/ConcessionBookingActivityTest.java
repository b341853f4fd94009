/*
 * Runs the concession order screen as the seat selection opens it, then plays out what the order
 * page would report. bookingFrom feeds a scanned ticket and seat back into SeatSelectActivity and
 * returns the booking intent that screen starts. pageReports fetches the page with the app's own
 * HTTP client and pulls out the result block and the bridge method the page's script calls. It
 * then invokes that method on the PmkinoApp interface the activity registered on its WebView. The
 * tests check how the activity finishes, its result code and intent, and how the seat screen
 * reacts.
 */
package com.bravenix.pmkino3.views.main.concession.booking;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravenix.pmkino3.models.SeatSelectData;
import com.bravenix.pmkino3.models.Tickets;
import com.bravenix.pmkino3.models.web.ConcessionBookingError;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.views.main.concession.seat.SeatSelectActivity;

import de.drivein.android.R;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web view runs no script here: the tests load the stand-in's page and hand its report to the app's bridge. */
@RunWith(RobolectricTestRunner.class)
public class ConcessionBookingActivityTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // Each test signs in again through seatSelection after this reset.
        StandIn.resetProcessState();
    }

    /** The booking screen for Anna's Raketen-Rudi ticket, seat B4 (a fast-lane seat), as the seat selection opens it. */
    private Intent bookingFrom(SeatSelectActivity screen) {
        String ticketId = StandIn.component().apiManager().getPurchases().blockingGet().stream()
                .filter(p -> p instanceof Tickets && ((Tickets) p).getMovieTitle().equals("Raketen-Rudi")).findFirst().get().getId();
        screen.findViewById(R.id.button_seat_select_scan).performClick();
        // The first started intent is the scanner; returning RESULT_OK with the data makes the
        // seat screen start the booking intent read on the next line.
        shadowOf(screen).receiveResult(StandIn.nextStarted(screen), Activity.RESULT_OK,
                new Intent().putExtra("seat_select_data", new SeatSelectData(ticketId, "B", "4")));
        return StandIn.nextStarted(screen);
    }

    private SeatSelectActivity seatSelection(boolean finishAfterSuccess) {
        StandIn.chooseCinema("hafen");
        StandIn.signIn("anna.berger@example.org", "anna1234");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // finishAfterSuccess is the only difference between the tests' seat screens; only the
        // success test passes true and expects the screen to close.
        return StandIn.launch(new Intent(app, SeatSelectActivity.class).putExtra("concession_finsh_after_success", finishAfterSuccess));
    }

    /** The page's script: hands the outcome in the page's result block to PmkinoApp.success / .error. */
    private static void pageReports(ConcessionBookingActivity booking, Request request) throws Exception {
        String html;
        try (Response page = StandIn.component().apiManager().getHttpClient().newCall(request).execute()) {
            html = page.body().string();
        }
        // Group 1 is the escaped text of the result block and group 2 the bridge method name. A
        // page line such as <pre id="result">{&quot;ok&quot;:1}</pre><script>PmkinoApp.success(
        // gives "success". Without DOTALL both parts must sit on one line.
        Matcher outcome = Pattern.compile("<pre id=\"result\">(.*)</pre><script>.*PmkinoApp\\.(\\w+)\\(").matcher(html);
        // The page's HTML is the failure message, so a mismatch shows what came back.
        assertTrue(html, outcome.find());
        // &amp; is replaced last, so text like &amp;quot; ends as &quot; rather than being turned
        // into a quote twice.
        String json = outcome.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        Object bridge = shadowOf((WebView) booking.findViewById(R.id.web_view)).getJavascriptInterface("PmkinoApp");
        Method report = bridge.getClass().getMethod(outcome.group(2), String.class);
        // getMethod finds only public methods, but invoking one declared in a non-public class
        // still needs setAccessible.
        report.setAccessible(true);
        report.invoke(bridge, json);
        // Idling the main looper runs any work the bridge posted, so the activity has finished
        // before the asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void successOfTheOrderPageClosesTheFlow() throws Exception {
        SeatSelectActivity screen = seatSelection(true);
        Intent request = bookingFrom(screen);
        ConcessionBookingActivity booking = StandIn.launch(request);
        String url = request.getStringExtra("web_url");
        // The WebView must have loaded exactly the URL handed in as web_url.
        assertEquals(url, shadowOf((WebView) booking.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The order is posted as a form outside the WebView, with a quantity of 2 for popcorn-m.
        pageReports(booking, new Request.Builder().url(url).post(new FormBody.Builder().add("popcorn-m", "2").build()).build());

        assertTrue(booking.isFinishing());
        assertEquals(300, shadowOf(booking).getResultCode());
        // The booking's result is passed back by hand so the seat screen shows its completion
        // dialog. Confirming that dialog finishes the screen because it was opened with
        // finishAfterSuccess true.
        shadowOf(screen).receiveResult(request, 300, shadowOf(booking).getResultIntent());
        MaterialDialog done = (MaterialDialog) ShadowDialog.getLatestDialog();
        done.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void errorOfThePageCancelsWithItsMessage() throws Exception {
        ConcessionBookingActivity booking = StandIn.launch(bookingFrom(seatSelection(false)));

        // the seat is missing while this cinema delivers to scanned seats: the page refuses
        String ticketPage = shadowOf((WebView) booking.findViewById(R.id.web_view)).getLastLoadedUrl();
        // replace only changes the URL if it literally contains row=B&col=4.
        pageReports(booking, new Request.Builder().url(ticketPage.replace("row=B&col=4", "row=&col=")).build());

        assertTrue(booking.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(booking).getResultCode());
        ConcessionBookingError error = shadowOf(booking).getResultIntent().getParcelableExtra("concession_booking_error");
        assertEquals("Bitte scannen Sie Ihren Platz", error.getMessage());
    }

    @Test
    public void leavingAsksBeforeTheOrderIsDropped() {
        ConcessionBookingActivity booking = StandIn.launch(bookingFrom(seatSelection(false)));

        booking.findViewById(R.id.button_header_menu).performClick();
        ShadowLooper.idleMainLooper();
        // The menu button alone must not finish the activity; the dialog's positive button is what
        // ends it.
        assertFalse(booking.isFinishing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(booking.isFinishing());
    }
}
