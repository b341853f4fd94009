/*
 * Exercises the concession seat selection screen: its list of bought tickets, the scan round trip,
 * the Next button without a scan, and a cinema whose concessions module is off. open() picks the
 * cinema, signs in and grants the camera permission before launching. Scan results are fed back
 * through Robolectric's receiveResult with the intent scanned() builds. The test then reads the
 * intent the screen starts next. The expected booking URL is also fetched with the app's HTTP
 * client to check that the server accepts it.
 */
package com.bravenix.pmkino3.views.main.concession.seat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.SeatSelectData;
import com.bravenix.pmkino3.models.Tickets;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.views.main.concession.scan.ConcessionScannerActivity;
import com.bravenix.ui.model.RvBaseAdapter;

import de.drivein.android.R;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeatSelectFragmentTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    private final Application app = RuntimeEnvironment.getApplication();

    private SeatSelectActivity open(String cinemaId) {
        StandIn.chooseCinema(cinemaId);
        StandIn.signIn("anna.berger@example.org", "anna1234");
        // CAMERA is granted before launch, so the scan button reaches the scanner without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return StandIn.launch(new Intent(app, SeatSelectActivity.class));
    }

    /** What the scanner hands back. */
    private static Intent scanned(String ticketId, String row, String seat) {
        return new Intent().putExtra("seat_select_data", new SeatSelectData(ticketId, row, seat));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void boughtTicketWithSeatServiceLeadsToTheBookingPageOfItsSeat() throws IOException {
        SeatSelectActivity screen = open("hafen");
        Cinema hafen = StandIn.component().cinemaInfoProvider().getCinema().get();
        // The adapter is cast unchecked to RvBaseAdapter<Data>, which getItems relies on below.
        RvBaseAdapter<Data> tickets = (RvBaseAdapter<Data>) ((RecyclerView) screen.findViewById(R.id.rv_seat_select)).getAdapter();
        // The ticket list loads asynchronously; the scan only starts after the Raketen-Rudi ticket
        // is listed.
        StandIn.await(() -> tickets.getItems().stream().anyMatch(t -> t.getMovieTitle().equals("Raketen-Rudi")));
        Tickets rudi = (Tickets) StandIn.component().apiManager().getPurchases().blockingGet().stream()
                .filter(p -> p instanceof Tickets && ((Tickets) p).getMovieTitle().equals("Raketen-Rudi"))
                .findFirst().get();

        screen.findViewById(R.id.button_seat_select_scan).performClick();
        Intent scan = StandIn.nextStarted(screen);
        assertEquals(ConcessionScannerActivity.class.getName(), scan.getComponent().getClassName());
        // The scan is returned as seat B4 of that ticket, which is what the URL below encodes.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, scanned(rudi.getId(), "B", "4"));

        // The URL is built by plain concatenation, so the cinema's booking URL must end in a
        // slash: a base ending "/" and id X give ".../concession/X?row=B&col=4".
        String url = hafen.getOnlineBookingUrl() + "concession/" + rudi.getId() + "?row=B&col=4";
        assertEquals(url, StandIn.nextStarted(screen).getStringExtra("web_url"));
        // the stand-in's page takes that ticket and seat: it offers the order form
        try (Response page = StandIn.component().apiManager().getHttpClient()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(page.body().string().contains("Bestellen"));
        }
    }

    @Test
    public void nextWithoutAScanAsksForOne() {
        SeatSelectActivity screen = open("hafen");

        screen.findViewById(R.id.button_seat_select_next).performClick();

        assertEquals("Scan the code on your ticket or seat", ShadowToast.getTextOfLatestToast());
        // A null next intent shows that no activity was started.
        assertEquals(null, StandIn.nextStarted(screen));
    }

    @Test
    public void disabledModuleSaysSoAndCloses() {
        // The flag is changed on the chosen cinema before launch, so the screen sees concessions
        // off when it starts.
        StandIn.chooseCinema("hafen").getModules().concessions = false;
        StandIn.signIn("anna.berger@example.org", "anna1234");
        SeatSelectActivity screen = StandIn.launch(new Intent(app, SeatSelectActivity.class));

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Close", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling lets the dialog's click handler finish the activity before the assert.
        ShadowLooper.idleMainLooper();

        assertTrue(screen.isFinishing());
    }
}
