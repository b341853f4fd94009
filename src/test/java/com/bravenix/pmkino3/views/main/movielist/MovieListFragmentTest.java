/*
 * Robolectric tests of the movie list on MainActivity. open() chooses the cinema, starts the
 * activity, optionally with a movie id under pntf_mvid, and waits until the RecyclerView adapter
 * holds movies; shown() then gives their titles in adapter order. Expected titles come from
 * playingOn(), which loads the movies with FORCE_NETWORK and keeps those with a future performance
 * on a given day, so expectations follow the clock instead of fixed dates. Other helpers turn the
 * time-range wheel, reopen the filter dialog through a new intent, call the refresh listener and
 * tap a poster. choices() gathers the dialog's RadioButtons for the booking and trailer checks.
 */
package com.bravenix.pmkino3.views.main.movielist;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import antistatic.spinnerwheel.WheelHorizontalView;

import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.TimeRange;
import com.bravenix.pmkino3.models.api.CacheControl;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.views.main.MainActivity;
import com.bravenix.pmkino3.views.main.booking.BookingActivity;
import com.bravenix.pmkino3.views.trailer.TrailerActivity;

import de.drivein.android.R;

import de.drivein.stub.CinemaServer;

import okhttp3.OkHttpClient;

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
import org.robolectric.util.ReflectionHelpers;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static com.bravenix.pmkino3.testing.StandIn.withText;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MovieListFragmentTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    /**
     * Set by open(); every other helper reads the running activity through it, so each test must
     * call open() first.
     */
    private ActivityController<MainActivity> controller;

    private void open(long highlightMovieId) {
        StandIn.chooseCinema("hafen");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Only a positive id is added, so open(0) starts without a highlighted movie.
        if (highlightMovieId > 0) intent.putExtra("pntf_mvid", highlightMovieId);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Polls until the adapter has items, so later helpers can index into a filled list.
        StandIn.await(() -> !shown().isEmpty());
    }

    private RecyclerView list() {
        return controller.get().findViewById(R.id.rv_items);
    }

    private List<Movie> movies() {
        // The cast requires the list's adapter to be MovieListLayout.Adapter. Its items, in
        // display order, are what the tests compare.
        return ((MovieListLayout.Adapter) list().getAdapter()).getItems();
    }

    private List<String> shown() {
        return movies().stream().map(Movie::getTitle).collect(Collectors.toList());
    }

    /** The stand-in's movies with a performance still to come on the day. */
    private static List<String> playingOn(LocalDate day) {
        // A movie counts when any of its performances starts after now and on the given day. For
        // today, shows that have already started drop out; for a later day, only the date matters.
        return StandIn.component().apiManager().getMovies(CacheControl.FORCE_NETWORK).blockingGet().stream()
                .filter(m -> m.getPerformances().stream().anyMatch(p ->
                        p.getStart().isAfter(ZonedDateTime.now()) && p.getStart().toLocalDate().equals(day)))
                .map(Movie::getTitle).collect(Collectors.toList());
    }

    private List<String> turnWheelToTomorrow() {
        WheelHorizontalView wheel = controller.get().findViewById(R.id.wheel_movies);
        // indexOfTimeRange returns an OptionalInt, and getAsInt throws if TOMORROW is not on the
        // wheel. The false argument sets the position without animation.
        wheel.setCurrentItem(((TimeRangeWheelAdapter) wheel.getViewAdapter()).indexOfTimeRange(TimeRange.TOMORROW).getAsInt(), false);
        List<String> tomorrow = playingOn(LocalDate.now().plusDays(1));
        // The list reloads after the wheel moves, so the test polls until the titles equal
        // tomorrow's list, order included.
        StandIn.await(() -> shown().equals(tomorrow));
        return tomorrow;
    }

    /** Taps the movie's poster; the choices of the dialog that opens. */
    private List<RadioButton> tap(String title) {
        // indexOf returns -1 for a title that is not shown, and the holder lookup below then
        // fails.
        int position = shown().indexOf(title);
        // Scrolling and then idling the looper lets the RecyclerView bind a holder at that
        // position; for an off-screen row, findViewHolderForAdapterPosition could otherwise return
        // null.
        list().scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        ((ViewGroup) list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_ripple)).getChildAt(0).performClick();
        // Reads the latest dialog straight after the click, without polling.
        return choices();
    }

    private static List<RadioButton> choices() {
        List<RadioButton> found = new ArrayList<>();
        // Breadth-first walk: the list grows while it is iterated, because each ViewGroup appends
        // its children. Every descendant of the decor view is therefore visited once, and
        // RadioButtons are kept in visit order, which the tests rely on when they pick by index.
        List<View> views = new ArrayList<>(List.of(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof RadioButton) found.add((RadioButton) views.get(i));
            for (int k = 0; views.get(i) instanceof ViewGroup && k < ((ViewGroup) views.get(i)).getChildCount(); k++) {
                views.add(((ViewGroup) views.get(i)).getChildAt(k));
            }
        }
        return found;
    }

    /** The drawer's filter item (MainActivity again, with "filter_pls"): ticks the chip and applies. */
    private void filterBy(String chip) {
        // newIntent only delivers the intent; pause().resume() takes the activity through the
        // lifecycle it would see when brought back with it.
        controller.newIntent(new Intent(controller.get(), MainActivity.class).putExtra("filter_pls", true));
        controller.pause().resume();
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        View filters = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The chip is found by its text and ticked, and Apply then confirms the selection.
        withText(filters, chip).performClick();
        withText(filters, "Apply").performClick();
    }

    /** Pull to refresh: its release animation doesn't run under Robolectric, the listener it ends in is called. */
    private void refresh() {
        // SwipeRefreshLayout keeps the listener in a private field, so this call depends on the
        // field keeping the name mListener.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(controller.get().findViewById(R.id.swipe_layout), "mListener").onRefresh();
    }

    @Test
    public void listShowsTheStandInsMoviesForToday() {
        open(0);
        List<String> today = playingOn(LocalDate.now());
        // late in the evening nothing is left today, and the list moves on to tomorrow
        StandIn.await(() -> shown().equals(today.isEmpty() ? playingOn(LocalDate.now().plusDays(1)) : today));
    }

    @Test
    public void wheelSwitchesTheListToTheChosenRange() {
        open(0);
        assertEquals(List.of("Die Nordsee-Saga", "Raketen-Rudi", "Nebelmond", "Herzklopfen in Hamburg"), turnWheelToTomorrow());
    }

    @Test
    public void pullToRefreshAsksTheNetworkAgain() {
        open(0);
        OkHttpClient client = StandIn.component().apiManager().getHttpClient();
        // Waits until open()'s own requests have finished, so they cannot raise the count after it
        // is read.
        StandIn.await(() -> client.dispatcher().runningCallsCount() == 0);
        // OkHttp's networkCount counts requests that went to the network. The refresh must add
        // exactly one: a count of 3 here means the wait ends at 4.
        int before = client.cache().networkCount();

        refresh();

        StandIn.await(() -> client.cache().networkCount() == before + 1);
    }

    @Test
    public void attributeFilterKeepsOnlyMatchingMovies() {
        open(0);
        filterBy("D-BOX");
        // Nebelmond in theatre 3 is the only D-BOX showing; the list moves on to its next day if need be
        StandIn.await(() -> shown().equals(List.of("Nebelmond")));
    }

    @Test
    public void filterAfterARefreshTheServerFailedFiltersTheMoviesAtHand() {
        open(0);
        // finally brings the server back up even when a wait fails, so the other tests in this
        // class see it running.
        CinemaServer.setDown(true);
        try {
            refresh();
            // The toast shows that the failed refresh has been handled before the filter is
            // applied.
            StandIn.await(() -> ShadowToast.getLatestToast() != null);

            filterBy("D-BOX");
            StandIn.await(() -> shown().equals(List.of("Nebelmond")));
        } finally {
            CinemaServer.setDown(false);
        }
    }

    @Test
    public void firstRangeWithMatchesIsChosenWhenTheCurrentOneHasNone() {
        open(0);
        filterBy("Science fiction");
        // Sternenwind starts in four days: not today, not tomorrow, but this week
        StandIn.await(() -> shown().equals(List.of("Sternenwind")));
        WheelHorizontalView wheel = controller.get().findViewById(R.id.wheel_movies);
        // timeRangeAt maps the wheel position back to a range. The wheel must have moved to
        // THIS_WEEK without the test turning it.
        assertEquals(TimeRange.THIS_WEEK, ((TimeRangeWheelAdapter) wheel.getViewAdapter()).timeRangeAt(wheel.getCurrentItem()).get());
    }

    @Test
    public void tappingAMovieAndAPerformanceStartsTheBooking() {
        open(0);
        turnWheelToTomorrow();
        // Taken before the tap so its id and performances can be compared with the booking
        // intent's extras.
        Movie saga = movies().get(shown().indexOf("Die Nordsee-Saga"));

        List<RadioButton> choices = tap("Die Nordsee-Saga");
        assertEquals(2, choices.size());
        // Index 0 must start a booking for the movie's first performance tomorrow, as the asserts
        // below check; index 1 is used in the next test.
        choices.get(0).performClick();

        // The intent the activity started in response to the choice.
        Intent booking = StandIn.nextStarted(controller.get());
        assertEquals(BookingActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals(saga.getId(), booking.<Movie>getParcelableExtra("movie").getId());
        assertEquals(saga.getPerformancesOnDate(LocalDate.now().plusDays(1)).get(0).getId(),
                booking.<Performance>getParcelableExtra("performance").getId());
    }

    @Test
    public void theMoviesTrailerIsOfferedInTheSameChoice() {
        open(0);
        turnWheelToTomorrow();

        tap("Die Nordsee-Saga").get(1).performClick();

        Intent trailer = StandIn.nextStarted(controller.get());
        assertEquals(TrailerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=nordseeSaga1", trailer.getStringExtra("trailer_url"));
        assertEquals("Die Nordsee-Saga", trailer.getStringExtra("trailer_title"));
    }

    @Test
    public void highlightedMovieOutsideTheRangeOffersAllItsPerformances() {
        open(1004);
        // The dialog for the highlighted movie opens without any tap.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);

        // Sternenwind plays on three evenings from day four on, none of them in today's list
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sternenwind");
        // Counted as three performance choices plus one further choice.
        assertEquals(3 + 1, choices().size());
    }
}
