/*
 * Tests the staff statistics screen, a ViewPager of sales, ticket and extensive pages, reached
 * through the drawer or the admin stats shortcut. Tests pick dates through the real DatePicker
 * dialogs and then wait for the shown figures. fragment and page find a page by its fragment class
 * among the activity's fragments. text reads a TextView with no-break spaces turned into plain
 * spaces, and rows renders the ticket adapter's items as movie and start time in Europe/Berlin.
 */
package com.bravenix.pmkino3.views.stats;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.utils.Time;
import com.bravenix.pmkino3.views.main.MainActivity;
import com.bravenix.pmkino3.views.stats.extensive.ExtensiveStatsFragment;
import com.bravenix.pmkino3.views.stats.sales.SalesStatsFragment;
import com.bravenix.pmkino3.views.stats.tickets.AdapterItem;
import com.bravenix.pmkino3.views.stats.tickets.TicketStatsAdapter;
import com.bravenix.pmkino3.views.stats.tickets.TicketStatsFragment;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.highlight.Highlight;

import de.drivein.android.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The statistics for the cinema's staff, against the stand-in's box office and online sales. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    /** The stand-in counts its days in the cinema's zone. */
    private static final LocalDate TODAY = LocalDate.now(ZoneId.of("Europe/Berlin"));
    /**
     * The application context, used to read string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        StandIn.resetProcessState();
    }

    /**
     * Picks the range from five days ago to yesterday after the first figures show. The asserted
     * values fit together: 197,00 + 36,50 = 233,50 for the tickets, 2 + 7 = 9 tickets, and 138,70
     * / 9 ≈ 15,41 per visitor.
     */
    @Test
    public void adminSeesTheSalesOfADateRange() {
        StandIn.chooseCinema("hafen");
        StandIn.signIn("admin@example.org", "admin1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentActivity stats = StandIn.launch(StandIn.fromDrawer(main, "Statistics"));
        View sales = page(stats, SalesStatsFragment.class);
        // Waits for the initial figures, showing 0,00 € per visitor, before the range is changed.
        StandIn.await(() -> "0,00 € per visitor".equals(text(sales, R.id.tv_stats_consumption_per_user)));

        pickDate(sales.findViewById(R.id.button_stats_from), TODAY.minusDays(5));
        pickDate(sales.findViewById(R.id.button_stats_to), TODAY.minusDays(1));

        // The ticket total is awaited first. Once it shows, the other fields are read without
        // waiting.
        StandIn.await(() -> "233,50 €".equals(text(sales, R.id.tv_stats_amounts_tickets)));
        assertEquals("9", text(sales, R.id.tv_stats_counts_tickets));
        assertEquals("2 reserved, 7 paid", text(sales, R.id.tv_stats_counts_tickets_detailed));
        assertEquals("5 bookings, 197,00 €", text(sales, R.id.tv_stats_amounts_oldbookings));
        assertEquals("36,50 €", text(sales, R.id.tv_stats_amounts_newbookings));
        assertEquals("138,70 €", text(sales, R.id.tv_stats_amounts_concession));
        assertEquals("15,41 € per visitor", text(sales, R.id.tv_stats_consumption_per_user));
    }

    /**
     * Yesterday's six shows start in popularity order, with ties broken by name. After sorting by
     * name, a tap on row 1 highlights the pie entry holding that same adapter item and puts its
     * share in the center. A second tap puts the total back.
     */
    @Test
    public void ticketStatsListTheDayByPopularityThenByNameAndHighlightTheTappedRow() {
        FragmentActivity stats = openAsAdmin();
        View tickets = showTicketsOfYesterday(stats);
        assertEquals(Arrays.asList("Raketen-Rudi 14:30", "Herzklopfen in Hamburg 19:45", "Raketen-Rudi 17:00",
                "Nebelmond 17:30", "Die Nordsee-Saga 20:15", "Nebelmond 21:00"), rows(tickets));

        click(tickets.findViewById(R.id.button_stats_sort));
        MaterialDialog sort = (MaterialDialog) ShadowDialog.getLatestDialog();
        StandIn.withText(sort.getView(), "Alphabetically").performClick();
        sort.getActionButton(DialogAction.POSITIVE).performClick();
        List<String> byName = Arrays.asList("Die Nordsee-Saga 20:15", "Herzklopfen in Hamburg 19:45",
                "Nebelmond 17:30", "Nebelmond 21:00", "Raketen-Rudi 14:30", "Raketen-Rudi 17:00");
        StandIn.await(() -> byName.equals(rows(tickets)));

        RecyclerView list = tickets.findViewById(R.id.rv_stats);
        // Scrolling and running a frame make sure a view holder exists at position 1 before it is
        // clicked.
        list.scrollToPosition(1);
        StandIn.nextFrame();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        PieChart pie = tickets.findViewById(R.id.chart_stats);
        Highlight[] highlighted = pie.getHighlighted();
        // assertSame demands the very adapter item as the entry's data, not an equal copy.
        assertSame(((TicketStatsAdapter) list.getAdapter()).getItemAt(1), pie.getData().getEntryForHighlight(highlighted[0]).getData());
        float total = pie.getData().getYValueSum();
        // The share is a percentage of the sum of all entries: an entry of 3 out of 12, for
        // example, gives 25, which is then formatted with global_format_percentage.
        float share = pie.getData().getEntryForHighlight(highlighted[0]).getY() * 100f / total;
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.global_format_percentage, share), pie.getCenterText());

        // a second tap on the row clears the selection and shows the total again
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The cast truncates the float sum, so 12.0 becomes 12.
        assertEquals(String.valueOf((int) total), pie.getCenterText());
    }

    @Test
    public void ticketStatsSortByTimeAndByTheatre() {
        FragmentActivity stats = openAsAdmin();
        View tickets = showTicketsOfYesterday(stats);
        TicketStatsFragment fragment = fragment(stats, TicketStatsFragment.class);

        // The second argument picks the order, as the expected lists show: 1 orders by start time
        // and 3 by theatre.
        fragment.getPresenter().getStatistics(TODAY.minusDays(1), 1);
        List<String> byTime = Arrays.asList("Raketen-Rudi 14:30", "Raketen-Rudi 17:00", "Nebelmond 17:30",
                "Herzklopfen in Hamburg 19:45", "Die Nordsee-Saga 20:15", "Nebelmond 21:00");
        StandIn.await(() -> byTime.equals(rows(tickets)));
        fragment.getPresenter().getStatistics(TODAY.minusDays(1), 3);
        List<String> byTheatre = Arrays.asList("Nebelmond 17:30", "Die Nordsee-Saga 20:15", "Raketen-Rudi 14:30",
                "Raketen-Rudi 17:00", "Herzklopfen in Hamburg 19:45", "Nebelmond 21:00");
        StandIn.await(() -> byTheatre.equals(rows(tickets)));
    }

    /**
     * Moving the end before the start pulls the start along, and moving the start past the end
     * pushes the end. The picker's bounds span three calendar years, from 1 January two years back
     * to 31 December of this year.
     */
    @Test
    public void salesRangeKeepsFromBeforeToWithinThreeYears() {
        FragmentActivity stats = openAsAdmin();
        View sales = page(stats, SalesStatsFragment.class);
        LocalDate today = Time.localDateNow();

        pickDate(sales.findViewById(R.id.button_stats_to), today.minusDays(3));
        assertEquals(shown(today.minusDays(3)), text(sales, R.id.button_stats_from));
        pickDate(sales.findViewById(R.id.button_stats_from), today.minusDays(1));
        assertEquals(shown(today.minusDays(1)), text(sales, R.id.button_stats_to));

        click(sales.findViewById(R.id.button_stats_from));
        DatePicker picker = StandIn.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class);
        // %tF formats the picker's millisecond bound as yyyy-MM-dd, so year Y must give (Y -
        // 2)-01-01 and Y-12-31.
        assertEquals((today.getYear() - 2) + "-01-01", String.format("%tF", picker.getMinDate()));
        assertEquals(today.getYear() + "-12-31", String.format("%tF", picker.getMaxDate()));
    }

    @Test
    public void extensiveStatsLoadTheCinemasPageWithTheApiKey() {
        FragmentActivity stats = openAsAdmin();
        click(stats.findViewById(R.id.action_stats_extensive));
        // Idles the main looper for 100 ms so that work posted with a delay of up to that long
        // runs before the page is inspected.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        WebView web = StandIn.find(page(stats, ExtensiveStatsFragment.class), WebView.class);
        String day = Time.localDateNow().toString();
        String url = StandIn.component().cinemaInfoProvider().getCinema().get().getOnlineBookingUrl();
        // The page loads the cinema's online booking URL plus stats, with today as both from and
        // to, and sends the current API key in the Pmkino-Api-Key header. No dialog may be shown.
        assertEquals(url + "stats?from=" + day + "&to=" + day, shadowOf(web).getLastLoadedUrl());
        assertEquals(StandIn.component().authManager().currentApiKey().get(),
                shadowOf(web).getLastAdditionalHttpHeaders().get("Pmkino-Api-Key"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cinemaWithoutTheModuleShowsTheDialogAndGoesBackToSales() {
        // For this cinema the extensive module is not active. The action shows the not-activated
        // dialog, Close dismisses it, and the pager returns to page 0, the sales page.
        StandIn.chooseCinema("lindenau");
        StandIn.signIn("leitung@lindenau.example.org", "leitung1234");
        FragmentActivity stats = StandIn.launch(StandIn.shortcut(R.string.intent_action_shortcut_admin_stats));

        click(stats.findViewById(R.id.action_stats_extensive));
        Dialog dialog = ShadowDialog.getLatestDialog();
        StandIn.withText(dialog.getWindow().getDecorView(), context.getString(R.string.dialog_modulenotactivated_text));
        StandIn.withText(dialog.getWindow().getDecorView(), "Close").performClick();
        StandIn.await(() -> true);

        assertFalse(dialog.isShowing());
        assertEquals(0, ((ViewPager) stats.findViewById(R.id.view_pager)).getCurrentItem());
    }

    /**
     * A non-admin's drawer has no Statistics entry, yet the shortcut still opens the screen, which
     * asks for a login. Admin credentials then load the sales page.
     */
    @Test
    public void nonAdminGetsNoStatisticsItemAndIsAskedToLogInWhenComingAnyway() {
        StandIn.chooseCinema("hafen");
        StandIn.signIn("anna.berger@example.org", "anna1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(StandIn.fromDrawer(main, "Statistics"));

        FragmentActivity stats = StandIn.launch(StandIn.shortcut(R.string.intent_action_shortcut_admin_stats));
        // Waits until the latest dialog is a showing MaterialDialog, the login prompt.
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog login = (MaterialDialog) ShadowDialog.getLatestDialog();
        StandIn.find(login.findViewById(R.id.et_login_upper), EditText.class).setText("admin@example.org");
        StandIn.find(login.findViewById(R.id.et_login_lower), EditText.class).setText("admin1234");
        login.getActionButton(DialogAction.POSITIVE).performClick();

        View sales = page(stats, SalesStatsFragment.class);
        StandIn.await(() -> "0,00 € per visitor".equals(text(sales, R.id.tv_stats_consumption_per_user)));
    }

    /**
     * Signs in as admin at hafen and opens the screen from the admin stats shortcut.
     */
    private FragmentActivity openAsAdmin() {
        StandIn.chooseCinema("hafen");
        StandIn.signIn("admin@example.org", "admin1234");
        return StandIn.launch(StandIn.shortcut(R.string.intent_action_shortcut_admin_stats));
    }

    /**
     * Switches to the ticket page, picks yesterday and waits until its six rows are there.
     */
    private View showTicketsOfYesterday(FragmentActivity stats) {
        click(stats.findViewById(R.id.action_stats_tickets));
        View tickets = page(stats, TicketStatsFragment.class);
        pickDate(tickets.findViewById(R.id.button_stats_date), TODAY.minusDays(1));
        StandIn.await(() -> rows(tickets).size() == 6);
        return tickets;
    }

    /**
     * Returns the first fragment of the given class among the activity's support fragments. Nested
     * child fragments are not searched, and finding none is an AssertionError.
     */
    private static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Returns the page's root view. getView is null until the fragment's view exists.
     */
    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        return fragment(activity, type).getView();
    }

    private static void click(View view) {
        view.performClick();
        StandIn.await(() -> true);
    }

    /**
     * DatePicker months count from 0, so a LocalDate in month 3 (March) is passed as 2. The
     * dialog's positive button then confirms the date.
     */
    private static void pickDate(View button, LocalDate date) {
        click(button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        StandIn.find(dialog.getWindow().getDecorView(), DatePicker.class)
                .updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> true);
    }

    /** The text as read: amounts have a no-break space before the euro sign. */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    /**
     * Formats the date with the app's named-month pattern resource, the way the range buttons show
     * it.
     */
    private String shown(LocalDate date) {
        return DateTimeFormatter.ofPattern(context.getString(R.string.global_format_date_named_month)).format(date);
    }

    /** Movie and start (in the cinema's zone) of each row of the ticket statistics. */
    private static List<String> rows(View tickets) {
        TicketStatsAdapter adapter = (TicketStatsAdapter) ((RecyclerView) tickets.findViewById(R.id.rv_stats)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AdapterItem item = adapter.getItemAt(i);
            // LocalTime.toString drops zero seconds, so a start at 14:30:00 yields 14:30.
            rows.add(item.data.getMovieName() + " "
                    + item.data.getTime().withZoneSameInstant(ZoneId.of("Europe/Berlin")).toLocalTime());
        }
        return rows;
    }
}
