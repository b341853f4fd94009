/*
 * Drives the booking screen through a user's steps against the class-wide server rule and checks
 * what it hands on and what the server then reports. Each test launches BookingActivity from an
 * intent and waits with StandIn.await for asynchronous loading before it clicks or asserts. It
 * then reads the started ConfirmActivity intent to inspect the Reservation. Seats are compared as
 * sorted row-plus-seat labels from labels(), so order never matters. A booking's effect is checked
 * by looking for its seats in the occupancy fetched by occupied().
 */
package com.bravenix.pmkino3.views.main.booking;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.Reservation;
import com.bravenix.pmkino3.models.Seat;
import com.bravenix.pmkino3.models.Tickets;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.ui.TheatreView;
import com.bravenix.pmkino3.views.main.confirm.ConfirmActivity;

import de.drivein.android.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seat booking as a user does it: ticket counts, the seat map, the reservation; seat-type counts; a purchase's seats. */
@RunWith(RobolectricTestRunner.class)
public class SeatBookingTest {

    /**
     * A ClassRule wraps the whole class, so the rule's setup runs once before the first test and
     * its teardown once after the last, not around each test.
     */
    @ClassRule
    public static final ExternalResource server = StandIn.server();

    @Before
    public void signIn() {
        // The reset runs first, so the cinema choice and sign-in that follow are the state every
        // test starts from.
        StandIn.resetProcessState();
        StandIn.chooseCinema("hafen");
        StandIn.signIn("anna.berger@example.org", "anna1234");
    }

    @Test
    public void twoTicketsOnTwoFreeSeatsAreReservedAndConfirmOpens() {
        Intent intent = StandIn.bookingIntent(1001);
        BookingActivity booking = StandIn.launch(intent);
        StandIn.chooseTickets(booking, "Erwachsene", 2);
        TheatreView map = booking.findViewById(R.id.theatre_view);
        // No seat is tapped, so these two selected seats are the ones the screen suggests for two
        // tickets. Their labels are captured now so they can be compared with the reservation.
        StandIn.await(() -> map.getSelectedSeats().size() == 2);
        List<String> chosen = labels(map.getSelectedSeats());

        booking.findViewById(R.id.tv_proceed).performClick();
        // peekNextStartedActivity leaves the started intent queued, so the read on the next line
        // still finds it.
        StandIn.await(() -> shadowOf(booking).peekNextStartedActivity() != null);

        Intent confirm = StandIn.nextStarted(booking);
        assertEquals(ConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        Reservation reservation = confirm.getParcelableExtra("reservation");
        assertNotNull(reservation.getReservationName());
        assertEquals(chosen, labels(reservation.getSeats()));
        // Only the first seat's price group is checked.
        assertEquals("1", reservation.getSeats().get(0).getPriceGroupId());
        // 2 x (Erwachsene 9.50 + Atmos 1.00) + 2 x 0.50 booking fee
        assertEquals(22f, confirm.getFloatExtra("total_price", 0), 0.001f);
        // containsAll allows for seats that were occupied before this booking. It only requires
        // every chosen seat to now appear in the performance's occupancy.
        assertTrue(labels(occupied(intent)).containsAll(chosen));
    }

    @Test
    public void backOnTheTicketCountsIsReportedHandled() {
        BookingActivity booking = StandIn.launch(StandIn.bookingIntent(1001));
        // Waiting for the ticket pickers makes the back key arrive while the ticket-count step is
        // on screen.
        StandIn.await(() -> booking.findViewById(R.id.layout_ticket_pickers) != null);

        // A true return from dispatchKeyEvent means the activity consumed the key.
        assertTrue(booking.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void aTakenSeatCannotBeChosen() {
        Intent intent = StandIn.bookingIntent(1001);
        BookingActivity booking = StandIn.launch(intent);
        StandIn.chooseTickets(booking, "Erwachsene", 2);
        TheatreView map = booking.findViewById(R.id.theatre_view);
        StandIn.await(() -> map.getSelectedSeats().size() == 2);
        List<String> suggested = labels(map.getSelectedSeats());
        Performance performance = intent.getParcelableExtra("performance");

        // The seat tapped is the first one the occupancy reports as taken. An unchanged selection
        // shows the tap was ignored.
        StandIn.tapSeat(map, StandIn.theatre(performance), occupied(intent).get(0));
        assertEquals(suggested, labels(map.getSelectedSeats()));

        // Only membership is checked, so the test leaves open whether the free seat is added or
        // replaces a suggested one.
        Seat free = StandIn.theatre(performance).seatAt(0, 4).get();
        StandIn.tapSeat(map, StandIn.theatre(performance), free);
        assertTrue(labels(map.getSelectedSeats()).contains(free.getRowName() + free.getSeatName()));
    }

    @Test
    public void seatTypeCountsBookAssignedSeats() {
        // Sternenwind's performances are booked by count (ASSIGNED)
        Movie movie = StandIn.component().apiManager().getMovie(1004).blockingGet();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingActivity.class)
                .putExtra("movie", movie).putExtra("performance", movie.getPerformances().get(0));
        BookingActivity booking = StandIn.launch(intent);
        RecyclerView rows = booking.findViewById(R.id.rv_items);
        // Three rows must be bound before rowNamed can search them.
        StandIn.await(() -> rows.getChildCount() == 3);

        View parkett = rowNamed(rows, "Parkett");
        parkett.findViewById(R.id.button_picker_more).performClick();
        PopupMenu priceGroups = ShadowPopupMenu.getLatestPopupMenu();
        // No real popup is shown under Robolectric, so the menu's listener is called directly with
        // the first item, as if the user had picked it.
        shadowOf(priceGroups).getOnMenuItemClickListener().onMenuItemClick(priceGroups.getMenu().getItem(0));
        // The row is looked up again on each poll rather than reusing parkett, so the counter is
        // still found if the list rebinds its child views.
        StandIn.await(() -> "1".equals(((TextView) rowNamed(rows, "Parkett").findViewById(R.id.tv_picker_counter)).getText().toString()));
        booking.findViewById(R.id.tv_proceed).performClick();
        StandIn.await(() -> shadowOf(booking).peekNextStartedActivity() != null);

        Reservation reservation = StandIn.nextStarted(booking).getParcelableExtra("reservation");
        // A count of one for a single seat type yields exactly one assigned seat, with type id
        // "1".
        assertEquals(1, reservation.getSeats().size());
        assertEquals("1", reservation.getSeats().get(0).getSeatTypeId());
        assertTrue(labels(occupied(intent)).containsAll(labels(reservation.getSeats())));
    }

    @Test
    public void aPurchasesSeatsAreShown() {
        // findFirst().get() throws if no Tickets purchase for movie 1002 exists.
        Tickets tickets = (Tickets) StandIn.component().apiManager().getPurchases().blockingGet().stream()
                .filter(p -> p instanceof Tickets && ((Tickets) p).getMovieId() == 1002).findFirst().get();
        BookingActivity seats = StandIn.launch(BookingActivity.newIntent(RuntimeEnvironment.getApplication(), tickets));
        TheatreView map = seats.findViewById(R.id.theatre_view);
        StandIn.await(() -> !map.getSelectedSeats().isEmpty());

        assertEquals(labels(tickets.getSeats()), labels(map.getSelectedSeats()));
        // When the screen shows a past purchase, the mode switch is hidden and proceeding is
        // disabled, so the seats can only be viewed.
        assertEquals(View.GONE, seats.findViewById(R.id.rg_modes).getVisibility());
        assertFalse(seats.findViewById(R.id.tv_proceed).isEnabled());
    }

    static List<Seat> occupied(Intent booking) {
        Performance performance = booking.getParcelableExtra("performance");
        // blockingGet waits for the call on the test thread, so the occupancy returned is the
        // server's state at that moment.
        return StandIn.component().apiManager().getOccupancy(performance).blockingGet();
    }

    static List<String> labels(List<Seat> seats) {
        // Concatenating row and seat, then sorting, gives order-free labels: seats B4 and A2
        // become ["A2", "B4"].
        return seats.stream().map(s -> s.getRowName() + s.getSeatName()).sorted().collect(Collectors.toList());
    }

    private static View rowNamed(RecyclerView rows, String seatType) {
        // getChildAt only covers the children currently laid out, and the match uses contains, so
        // a picker named "Parkett Loge" would also match "Parkett".
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_picker_name)).getText().toString().contains(seatType)) return row;
        }
        // An unmatched type fails the test with the name it looked for.
        throw new AssertionError("no row " + seatType);
    }
}
