/*
 * Drives BookingActivity through StandIn helpers to check the booking rules: group and single seat
 * taps, the single-free-seat refusal, the wheelchair space question, ticket count limits, price
 * groups hidden by the FSK filter, the admin and guest paths, and how errors map to messages. Most
 * tests launch a booking intent, choose tickets in a price group, wait for the seat map to suggest
 * that many seats, then tap seats by zero-based row and column. Process state is reset and the
 * hafen cinema chosen before each test, and outcomes are read from toasts, the reservation extra
 * of the next started screen, or the seats SeatBookingTest reports as occupied.
 */
package com.bravenix.pmkino3.views.main.booking;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.Reservation;
import com.bravenix.pmkino3.models.Seat;
import com.bravenix.pmkino3.models.Theatre;
import com.bravenix.pmkino3.models.api.ErrorResponse;
import com.bravenix.pmkino3.models.exception.ApiException;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.ui.KinoEditText;
import com.bravenix.pmkino3.ui.TheatreView;
import com.bravenix.pmkino3.utils.ErrorMessages;
import com.bravenix.pmkino3.views.main.booking.selected.CantBeBookedException;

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
import org.threeten.bp.ZonedDateTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bravenix.pmkino3.views.main.booking.SeatBookingTest.labels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of seat booking: group and single selection, the wheelchair check, ticket limits, FSK filter, errors. */
@RunWith(RobolectricTestRunner.class)
public class SeatBookingRulesTest {

    @ClassRule
    public static final ExternalResource server = StandIn.server();

    @Before
    public void chooseCinema() {
        // Reset first, so the cinema choice and any sign-in start from nothing in each test.
        StandIn.resetProcessState();
        StandIn.chooseCinema("hafen");
    }

    @Test
    public void aGroupTapTakesAdjacentFreeSeatsAroundTheSeat() {
        StandIn.signIn("anna.berger@example.org", "anna1234");
        Intent intent = StandIn.bookingIntent(1001); // the box office sold E5-E7 for it
        // Three adult tickets make the map suggest three seats before any tap.
        TheatreView map = seatMap(intent, "Erwachsene", 3);
        Theatre theatre = StandIn.theatre(intent.getParcelableExtra("performance"));

        // seatAt takes zero-based row and column, so (1, 1) is B2, and a group tap takes the
        // adjacent free seats around it: B1 to B3.
        StandIn.tapSeat(map, theatre, theatre.seatAt(1, 1).get());
        assertEquals(Arrays.asList("B1", "B2", "B3"), labels(map.getSelectedSeats()));
        // (4, 3) is E4; because E5 is sold, the three seats shift left to E2 to E4 instead of E3
        // to E5.
        StandIn.tapSeat(map, theatre, theatre.seatAt(4, 3).get());
        assertEquals(Arrays.asList("E2", "E3", "E4"), labels(map.getSelectedSeats()));
    }

    @Test
    public void seatsLeavingASingleSeatFreeAreRefused() {
        StandIn.signIn("anna.berger@example.org", "anna1234");
        Intent intent = StandIn.bookingIntent(1002);
        TheatreView map = seatMap(intent, "Erwachsene", 2);
        Theatre theatre = StandIn.theatre(intent.getParcelableExtra("performance"));
        // Tapping each suggested seat deselects it, so the map is empty before single mode is
        // chosen.
        for (Seat suggested : map.getSelectedSeats()) StandIn.tapSeat(map, theatre, suggested);
        map.getRootView().findViewById(R.id.rb_theatre_mode_single).performClick();
        // Taking B1 and B3 in single mode leaves B2 free on its own between them, which is refused
        // with the single-seat message.
        StandIn.tapSeat(map, theatre, theatre.seatAt(1, 0).get());
        StandIn.tapSeat(map, theatre, theatre.seatAt(1, 2).get());

        map.getRootView().findViewById(R.id.tv_proceed).performClick();
        StandIn.await(() -> string(R.string.toast_errorsingleunoccupied).equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was reserved, so SeatBookingTest.occupied finds no seat taken for this
        // performance.
        assertTrue(SeatBookingTest.occupied(intent).isEmpty());
    }

    @Test
    public void aWheelchairSpaceForANormalTicketIsAskedAbout() {
        StandIn.signIn("anna.berger@example.org", "anna1234");
        Intent intent = StandIn.bookingIntent(1005);
        BookingActivity booking = StandIn.launch(intent);
        StandIn.chooseTickets(booking, "Erwachsene", 1);
        TheatreView map = booking.findViewById(R.id.theatre_view);
        StandIn.await(() -> map.getSelectedSeats().size() == 1);
        Theatre theatre = StandIn.theatre(intent.getParcelableExtra("performance"));
        // The suggested seat is tapped away and (0, 0), A1, is taken instead; the question that
        // follows shows it is a wheelchair space.
        StandIn.tapSeat(map, theatre, map.getSelectedSeats().get(0));
        StandIn.tapSeat(map, theatre, theatre.seatAt(0, 0).get());

        booking.findViewById(R.id.tv_proceed).performClick();
        // Proceeding with a normal ticket on that space shows a choice instead of starting the
        // next screen.
        assertEquals(View.VISIBLE, booking.findViewById(R.id.layout_choice).getVisibility());
        assertEquals(string(R.string.tv_theatre_choice_wheelchair), text(booking.findViewById(R.id.tv_choice)));
        ViewGroup answers = booking.findViewById(R.id.layout_choice_buttons);
        assertEquals("Parkett", text(answers.getChildAt(1)));
        // Answering Parkett closes the choice and starts nothing.
        answers.getChildAt(1).performClick();
        assertEquals(View.GONE, booking.findViewById(R.id.layout_choice).getVisibility());
        assertNull(shadowOf(booking).peekNextStartedActivity());

        // Idling first lets the closed choice settle before the second proceed.
        ShadowLooper.idleMainLooper();
        booking.findViewById(R.id.tv_proceed).performClick();
        assertEquals("Rollstuhlplatz", text(answers.getChildAt(0)));
        answers.getChildAt(0).performClick();
        StandIn.await(() -> shadowOf(booking).peekNextStartedActivity() != null);
        Reservation reservation = StandIn.nextStarted(booking).getParcelableExtra("reservation");
        // Answering Rollstuhlplatz reserves the seat with seat type id 3.
        assertEquals("3", reservation.getSeats().get(0).getSeatTypeId());
    }

    @Test
    public void ticketCountsNeedOneTicketAndStopAtTheBookingLimit() {
        BookingActivity booking = StandIn.launch(StandIn.bookingIntent(1003));
        StandIn.await(() -> booking.findViewById(R.id.tv_continue) != null);
        // No sign-in and no tickets: continuing is refused with a toast.
        booking.findViewById(R.id.tv_continue).performClick();
        assertEquals(string(R.string.toast_seatselection_notickets), ShadowToast.getTextOfLatestToast());

        View picker = picker(booking, "Erwachsene");
        // Eleven taps against a limit of ten: the counter stops at 10, the plus button is disabled
        // and the limit toast shows.
        for (int i = 0; i < 11; i++) picker.findViewById(R.id.button_picker_more).performClick();
        assertEquals("10", text(picker.findViewById(R.id.tv_picker_counter))); // maxSeatsPerBooking
        assertFalse(picker.findViewById(R.id.button_picker_more).isEnabled());
        assertEquals(string(R.string.toast_seatselection_maximumreached), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fskFilteredPriceGroupsGetNoPicker() throws IOException {
        Cinema cinema = StandIn.component().cinemaInfoProvider().getCinema().get();
        // Serialising and reparsing gives a copy of the current cinema in which only
        // fskFilteredIds changes to ["3"]; the assertion first checks that the JSON holds the
        // empty list the replace has to find.
        String json = LoganSquare.serialize(cinema);
        assertTrue(json, json.contains("\"fskFilteredIds\":[]"));
        Cinema filtered = LoganSquare.parse(json.replace("\"fskFilteredIds\":[]", "\"fskFilteredIds\":[\"3\"]"), Cinema.class);
        StandIn.component().storage().setCurrentCinema(filtered);
        // Storage and the info provider both get the filtered cinema before the booking screen is
        // launched.
        StandIn.component().cinemaInfoProvider().initializeForCinema(filtered);

        BookingActivity booking = StandIn.launch(StandIn.bookingIntent(1003));
        StandIn.await(() -> booking.findViewById(R.id.layout_ticket_pickers) != null);
        List<String> names = new ArrayList<>();
        ViewGroup pickers = booking.findViewById(R.id.layout_ticket_pickers);
        for (int i = 0; i < pickers.getChildCount(); i++) names.add(text(pickers.getChildAt(i).findViewById(R.id.tv_picker_name)));
        // Price group 3 is filtered out, so its picker is missing and the other three keep their
        // order.
        assertEquals(Arrays.asList("Ermäßigt", "Erwachsene", "Rollstuhlplatz"), names); // no "Kinder" (3)
    }

    @Test
    public void anAdminCannotReserve() {
        StandIn.signIn("admin@example.org", "admin1234");
        BookingActivity booking = StandIn.launch(StandIn.bookingIntent(1003));
        StandIn.chooseTickets(booking, "Erwachsene", 1);
        TheatreView map = booking.findViewById(R.id.theatre_view);
        StandIn.await(() -> map.getSelectedSeats().size() == 1);
        booking.findViewById(R.id.tv_proceed).performClick();
        assertEquals(string(R.string.toast_erroradmincantreserve), ShadowToast.getTextOfLatestToast());
        // The admin is stopped at proceed with a toast, and the booking screen finishes.
        assertTrue(booking.isFinishing());
    }

    @Test
    public void aGuestLogsInAndTheReservationIsRetried() {
        BookingActivity booking = StandIn.launch(StandIn.bookingIntent(1002));
        MaterialDialog login = loginOnProceed(booking);
        // The positive button signs in, and the reservation is retried with no second proceed tap;
        // the reserved seats must equal the map's selection.
        login.getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.await(() -> shadowOf(booking).peekNextStartedActivity() != null);
        Reservation reservation = StandIn.nextStarted(booking).getParcelableExtra("reservation");
        TheatreView map = booking.findViewById(R.id.theatre_view);
        assertEquals(labels(map.getSelectedSeats()), labels(reservation.getSeats()));
    }

    /** A guest proceeds with one child's seat: the login dialog that asks, filled with Anna's account. */
    private static MaterialDialog loginOnProceed(BookingActivity booking) {
        StandIn.chooseTickets(booking, "Kinder", 1);
        TheatreView map = booking.findViewById(R.id.theatre_view);
        StandIn.await(() -> map.getSelectedSeats().size() == 1);
        // Proceeding without a sign-in opens the login dialog, so it is the latest dialog right
        // after the click.
        booking.findViewById(R.id.tv_proceed).performClick();

        MaterialDialog login = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((KinoEditText) login.findViewById(R.id.et_login_upper)).setText("anna.berger@example.org");
        ((KinoEditText) login.findViewById(R.id.et_login_lower)).setText("anna1234");
        return login;
    }

    /** A second tap on the login button while the first login is under way: the reservation is made once. */
    @Test
    public void aSecondLoginTapStillReservesOnce() throws InterruptedException {
        BookingActivity booking = StandIn.launch(StandIn.bookingIntent(1002));
        MaterialDialog login = loginOnProceed(booking);
        // The toast count is taken before the taps, so an error toast from the second login would
        // show up as a difference.
        int toasts = ShadowToast.shownToastCount();
        login.getActionButton(DialogAction.POSITIVE).performClick();
        login.getActionButton(DialogAction.POSITIVE).performClick();
        Thread.sleep(1000); // both logins answer before the screen's thread runs again
        StandIn.await(() -> shadowOf(booking).peekNextStartedActivity() != null);
        StandIn.nextStarted(booking);
        // After the first started screen, a further second of waiting gives a duplicate
        // reservation time to start another screen or show a toast; neither may happen.
        long settled = System.currentTimeMillis() + 1000;
        StandIn.await(() -> System.currentTimeMillis() > settled);
        assertNull(StandIn.nextStarted(booking));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aPerformanceStartingTooSoonCannotBeBooked() {
        // Picks a performance of movie 1005 that starts within 30 minutes from now, which the
        // booking screen refuses at once.
        Movie movie = StandIn.component().apiManager().getMovie(1005).blockingGet();
        Performance soon = movie.getPerformances().stream()
                .filter(p -> p.getStart().isBefore(ZonedDateTime.now().plusMinutes(30))).findFirst().get();
        BookingActivity booking = StandIn.launch(new Intent(RuntimeEnvironment.getApplication(), BookingActivity.class)
                .putExtra("movie", movie).putExtra("performance", soon));
        StandIn.await(booking::isFinishing);
        assertEquals(string(R.string.toast_errorcantbebooked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorsShowTheirMessages() throws IOException {
        // ErrorMessages.find maps an API error by its code and message: 80008 gives the too-soon
        // message, a 400 about a single free seat gives the single-seat message, and a 409 for a
        // taken seat gives none, read here as -1.
        assertEquals(R.string.toast_errorreservationstartstoosoon, message(400, 80008, "beginnt in weniger als 30 Minuten"));
        assertEquals(R.string.toast_errorsingleunoccupied, message(400, 400, "Einzelplaetze minimierung: Platz B2 bliebe einzeln frei"));
        assertEquals(-1, message(409, 409, "Platz B2 ist bereits belegt"));
        // A CantBeBookedException, here with text "x", maps to the can't-be-booked message.
        assertEquals(R.string.toast_errorcantbebooked, ErrorMessages.find(new CantBeBookedException("x")).getAsInt());
    }

    private static TheatreView seatMap(Intent intent, String priceGroup, int tickets) {
        BookingActivity booking = StandIn.launch(intent);
        StandIn.chooseTickets(booking, priceGroup, tickets);
        TheatreView map = booking.findViewById(R.id.theatre_view);
        StandIn.await(() -> map.getSelectedSeats().size() == tickets);
        return map;
    }

    private static int message(int status, int code, String text) throws IOException {
        // The response is built as a JSON string and parsed, so the message text must not contain
        // a double quote or a backslash.
        ErrorResponse response = LoganSquare.parse("{\"httpStatus\":" + status + ",\"code\":" + code + ",\"message\":\"" + text + "\"}", ErrorResponse.class);
        // -1 marks a missing mapping; Android resource ids are positive, so it cannot collide with
        // a real message.
        return ErrorMessages.find(new ApiException(response)).orElse(-1);
    }

    private static View picker(BookingActivity booking, String name) {
        ViewGroup pickers = booking.findViewById(R.id.layout_ticket_pickers);
        for (int i = 0; i < pickers.getChildCount(); i++) {
            // Returns the picker whose name label equals the price group exactly; a group with no
            // picker fails the test with an AssertionError.
            if (text(pickers.getChildAt(i).findViewById(R.id.tv_picker_name)).equals(name)) return pickers.getChildAt(i);
        }
        throw new AssertionError("no picker " + name);
    }

    private static String text(View view) {
        // The cast fails with ClassCastException for any view that is not a TextView.
        return ((TextView) view).getText().toString();
    }

    private static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }
}
