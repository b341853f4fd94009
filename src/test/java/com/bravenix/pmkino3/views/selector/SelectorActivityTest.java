/*
 * Tests the cinema selector: the list of cinemas from the server, choosing one by tap, skipping
 * the list when a cinema is stored, and ordering by distance once a last known location exists.
 * The helpers read the selector's RecyclerView after laying out the window at 720 by 1280. rows
 * gives one text per laid-out row for a given view id, tap clicks the row with a given name, and
 * mainStarted skips started intents until it finds the one for MainActivity. The tests check the
 * choice in storage, in the cinema info provider and in the API manager.
 */
package com.bravenix.pmkino3.views.selector;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.utils.Json;
import com.bravenix.pmkino3.views.StartActivity;
import com.bravenix.pmkino3.views.main.MainActivity;

import de.drivein.android.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectorActivityTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    /**
     * Both fields are set when JUnit creates the test instance, which happens anew for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppComponent component = StandIn.component();

    /**
     * Measures and lays out the whole window so the RecyclerView creates its child rows. Without
     * this, getChildCount could be 0.
     */
    private static ViewGroup list(SelectorActivity selector) {
        View root = selector.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return selector.findViewById(R.id.rv_cinemas);
    }

    /**
     * Counts laid-out children, not adapter items, so a list the selector never filled gives an
     * empty result.
     */
    private static List<String> rows(SelectorActivity selector, int id) {
        List<String> texts = new ArrayList<>();
        ViewGroup list = list(selector);
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void tap(SelectorActivity selector, String name) {
        ViewGroup list = list(selector);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The MainActivity intent among the started ones (the location permission request comes after it). */
    private static Intent mainStarted(SelectorActivity selector) {
        // Intents without a component, or for another activity, are skipped. nextStarted returns
        // null once the started intents are used up, which ends the loop and leads to the
        // AssertionError.
        for (Intent i = StandIn.nextStarted(selector); i != null; i = StandIn.nextStarted(selector)) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) return i;
        }
        throw new AssertionError("MainActivity not started");
    }

    @Test
    public void firstStartListsTheCinemasAndATapChoosesOne() {
        // With the intro showcase marked as shown, the first intent StartActivity starts is taken
        // to be the selector's.
        component.storage().setIntroShowcaseDisplayed(true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        SelectorActivity selector = StandIn.launch(StandIn.nextStarted(start));
        StandIn.await(() -> rows(selector, R.id.tv_name).size() == 2);
        // Without a known location, the two cinemas appear in this order.
        assertEquals(List.of("Filmpalast Lindenau", "Kino am Hafen"), rows(selector, R.id.tv_name));

        tap(selector, "Kino am Hafen");

        assertEquals("hafen", component.storage().getCurrentCinema().get().getId());
        Intent main = mainStarted(selector);
        // A tap sets cinema_switched to true on the MainActivity intent.
        assertTrue(main.getBooleanExtra("cinema_switched", false));
    }

    @Test
    public void forcedChoiceSwitchesFromTheStoredCinema() {
        StandIn.chooseCinema("lindenau");
        // force_choice keeps the list open even though a cinema is already stored.
        SelectorActivity selector = StandIn.launch(new Intent(app, SelectorActivity.class).putExtra("force_choice", true));
        StandIn.await(() -> rows(selector, R.id.tv_name).size() == 2);

        tap(selector, "Kino am Hafen");
        // MainActivity is launched before the checks. Afterwards both the cinema info provider and
        // the API manager report hafen.
        StandIn.launch(mainStarted(selector));

        assertEquals("hafen", component.cinemaInfoProvider().getCinema().get().getId());
        assertEquals("hafen", component.apiManager().getCinema().blockingGet().getId());
    }

    @Test
    public void storedCinemaIsTakenAtOnceWithoutForceChoice() {
        StandIn.chooseCinema("lindenau");
        SelectorActivity selector = StandIn.launch(new Intent(app, SelectorActivity.class));

        Intent main = mainStarted(selector);
        // The default is true, so the assertion passes only when the extra is present and false.
        assertFalse(main.getBooleanExtra("cinema_switched", true));
        assertTrue(selector.isFinishing());
        // The selector finishes without filling the list, so no rows are laid out.
        assertTrue(rows(selector, R.id.tv_name).isEmpty());
    }

    /** The selector as it comes up with the device's last location in Hamburg. */
    private SelectorActivity inHamburg() {
        // Grants both location permissions and sets a network last-known location stamped with the
        // current time. The selector is then launched and its two rows are awaited.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location hamburg = new Location(LocationManager.NETWORK_PROVIDER);
        hamburg.setLatitude(53.5530);
        hamburg.setLongitude(10.0069);
        hamburg.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, hamburg);

        SelectorActivity selector = StandIn.launch(new Intent(app, SelectorActivity.class));
        StandIn.await(() -> rows(selector, R.id.tv_name).size() == 2);
        return selector;
    }

    @Test
    public void knownLocationSortsByDistance() {
        SelectorActivity selector = inHamburg();

        // With this location, the order is the reverse of the first test's.
        assertEquals(List.of("Kino am Hafen", "Filmpalast Lindenau"), rows(selector, R.id.tv_name));
        assertTrue(rows(selector, R.id.tv_distance).get(0).endsWith(" km"));
    }

    @Test
    public void cinemaWithoutAPositionComesLastByDistance() {
        SelectorActivity selector = inHamburg();
        List<Cinema> cinemas = new ArrayList<>(component.apiManager().getCinemas().blockingGet());
        // The added cinema has only an id and a name, and no position. It is inserted first but
        // must end last after sorting by distance.
        cinemas.add(0, Json.from("{\"id\":\"sommer\",\"name\":\"Sommerkino im Park\"}", Cinema.class));

        // onCinemasLoaded is called directly with the extended list instead of going through the
        // server.
        selector.onCinemasLoaded(cinemas);

        assertEquals(List.of("Kino am Hafen", "Filmpalast Lindenau", "Sommerkino im Park"), rows(selector, R.id.tv_name));
    }
}
