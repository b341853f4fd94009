/*
 * Drives MainActivity against the server. open chooses a cinema, builds and sets up the activity,
 * and waits until the navigation drawer has items. The drawer is read back as indented text lines,
 * either from the NavigationView menu or from DrawerContents built by the drawer item provider,
 * and compared with fixed lists for a signed-out user, an admin, and another cinema's type and
 * modules. Other tests open the drawer and let frames pass to check that an info page starts only
 * after the drawer closes, or set a server alert to check that the update dialog appears only
 * below the minimum version.
 */
package com.bravenix.pmkino3.views.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.drawer.DrawerContents;
import com.bravenix.pmkino3.models.drawer.DrawerItem;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.ui.KinoDrawerLayout;
import com.bravenix.pmkino3.views.web.WebContentActivity;
import com.google.android.material.navigation.NavigationView;

import de.drivein.android.R;
import de.drivein.stub.CinemaServer;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    private final AppComponent component = StandIn.component();
    /**
     * Kept so a test can pause and resume the activity it opened; only open sets it.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Runs both before and after each test, so an alert set by one test is gone for the next.
     */
    @Before
    @After
    public void freshProcessWithoutServerAlert() {
        CinemaServer.setAlert(null, null);
    }

    private MainActivity open(String cinemaId) {
        StandIn.chooseCinema(cinemaId);
        // setup runs create, start, post-create, resume and visible, so the activity is fully on
        // screen before the await begins.
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // The drawer fills asynchronously, so the wait is for its first item.
        StandIn.await(() -> !drawer(controller.get()).isEmpty());
        return controller.get();
    }

    /** The drawer as the user reads it: top-level captions, the items of a group indented. */
    private static List<String> drawer(MainActivity main) {
        List<String> lines = new ArrayList<>();
        Menu menu = ((NavigationView) main.findViewById(R.id.sidebar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            lines.add(menu.getItem(i).getTitle().toString());
            // Items without a submenu add only their title; a group's items are indented by two
            // spaces, and disabled ones get " (off)", so a disabled Directions reads "  Directions
            // (off)".
            Menu group = menu.getItem(i).hasSubMenu() ? menu.getItem(i).getSubMenu() : null;
            for (int k = 0; group != null && k < group.size(); k++) {
                MenuItem item = group.getItem(k);
                lines.add("  " + item.getTitle() + (item.isEnabled() ? "" : " (off)"));
            }
        }
        return lines;
    }

    private static List<String> lines(DrawerContents contents) {
        List<String> lines = new ArrayList<>();
        // Same format as drawer but taken from DrawerContents without enabled state, so the
        // provider's output can be checked without the menu.
        for (int i = 0; i < contents.count(); i++) {
            lines.add(contents.elementAt(i).getCaption().toString());
            for (DrawerItem item : contents.childrenOf(contents.elementAt(i))) lines.add("  " + item.getCaption());
        }
        return lines;
    }

    /** Lets time pass with frames drawn, as the screen would (the drawer slides while drawn). */
    private static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the window's size so a full draw can run; createBitmap throws if the
        // window has not been laid out to a non-zero width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 60 steps of 16 ms let 960 ms pass, each step followed by a draw so the drawer's slide
        // advances.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(bitmap));
        }
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first TextView whose whole text equals the given
        // one, or null if none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The next started intent of the given kind (Android's permission requests come in between). */
    private static Intent started(String actionOrScreen) {
        // Consumes started intents until one matches, checking explicit intents by class name and
        // implicit ones by action; intents that do not match are dropped, so a later call cannot
        // see them.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (actionOrScreen.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction())) return i;
        }
        return null;
    }

    @Test
    public void drawerListsTheItemsForASignedOutUserAndForAnAdmin() {
        MainActivity main = open("hafen");
        // the filter item is enabled once the programme's movies have arrived
        StandIn.await(() -> drawer(main).contains("  Filter"));

        assertEquals("Kino am Hafen", ((TextView) main.findViewById(R.id.tv_navigation_header)).getText().toString());
        // Directions is listed but disabled for this cinema, so it reads as (off).
        assertEquals(List.of("Programme", "  All movies", "  Highlights", "  Filter", "Service", "  Order food & drinks",
                "Account", "  Log in", "Info", "  Anfahrt", "  Eintrittspreise", "  Kontakt",
                "Cinema", "  Change cinema", "  Directions (off)", "Settings"), drawer(main));

        StandIn.signIn("admin@example.org", "admin1234");
        // Pausing and resuming makes the activity rebuild its drawer for the new sign-in; the wait
        // then looks for the log out item.
        controller.pause().resume();
        StandIn.await(() -> drawer(main).contains("  Log out"));

        // without Google Play services (none under Robolectric) push is off, and so is its item
        assertEquals(List.of("Logged in as kinoleitung", "  Profile", "  My tickets", "  Customer card",
                "  Statistics", "  Log out", "Info"), drawer(main).subList(6, 13));
    }

    /**
     * The h800dp qualifier gives the window enough height for the drawer and its items to lay out.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void infoItemOpensItsPageOnceTheDrawerHasClosed() throws Exception {
        MainActivity main = open("hafen");
        // The header button opens the drawer; the frames let its slide finish before the check.
        main.findViewById(R.id.layout_header_button).performClick();
        frames(main);
        KinoDrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen());

        ((View) find(drawer, "Anfahrt").getParent()).performClick();
        // Right after the click nothing has started, because the page waits for the drawer to
        // close.
        assertNull(started(WebContentActivity.class.getName()));
        frames(main);

        assertFalse(drawer.isDrawerOpen());
        Intent page = started(WebContentActivity.class.getName());
        // The expected page is the cinema's URL plus static/anfahrt; it must be passed in web_url
        // and loaded by the WebView.
        String url = component.cinemaInfoProvider().getCinema().get().getUrl() + "static/anfahrt";
        assertEquals(url, page.getStringExtra("web_url"));
        WebView web = StandIn.<WebContentActivity>launch(page).findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Fetches the same URL from the server to check that it serves the directions page with
        // the cinema's address.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Kaistraße 5"));
        }
    }

    @Test
    public void outdatedClientIsAskedToUpdateFromTheStore() {
        // An OUTDATED alert with minimum 4; the client is below 4 but not below 3.0, as the next
        // test shows, so only this one shows the dialog.
        CinemaServer.setAlert("OUTDATED", "4");
        open("hafen");
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);

        MaterialDialog alert = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Update", alert.getActionButton(DialogAction.POSITIVE).getText().toString());
        alert.getActionButton(DialogAction.POSITIVE).performClick();

        // The Update button opens the store with a market URI for the app's package.
        assertEquals("market://details?id=de.drivein.android", started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void alertOnlyForAClientBelowTheMinimumVersion() throws InterruptedException {
        CinemaServer.setAlert("OUTDATED", "3.0");
        open("hafen");
        // Waits until the alert has reached the stored cinema, then sleeps and idles the looper so
        // any dialog it would post has had time to appear.
        StandIn.await(() -> component.storage().getCurrentCinema().get().getAlert() != null);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();

        assertNull(ShadowDialog.getLatestDialog());
        // Versions compare part by part as numbers: 3.10 is newer than 3.9, which a plain string
        // comparison would get the other way round.
        assertTrue(MainPresenter.compareVersions("3.10", "3.9") > 0);
    }

    @Test
    public void drawerGroupsFollowTheCinemaTypeAndModules() {
        // lindenau has a different type and modules, so its groups and info items differ from
        // hafen's; the content is built directly with an empty list.
        Cinema lindenau = StandIn.chooseCinema("lindenau");
        assertEquals(List.of("Programme", "  All movies", "  Highlights", "  Filter", "Service", "  Order food & drinks",
                "Account", "  Account", "Info", "  Anfahrt", "  Preise", "Cinema", "  Change cinema", "  Directions",
                "Settings"), lines(component.drawerItemProvider().createContent(lindenau, Collections.emptyList()).blockingGet()));

        Cinema hafen = StandIn.chooseCinema("hafen");
        // Turning off the concessions and customer card modules on the cinema object removes the
        // Service group and the customer card item.
        hafen.getModules().concessions = false;
        hafen.getModules().customerCard = false;
        StandIn.signIn("anna.berger@example.org", "anna1234");
        List<String> lines = lines(component.drawerItemProvider().createContent(hafen, Collections.emptyList()).blockingGet());

        assertFalse(lines.contains("Service"));
        // Programme and its three items fill indexes 0 to 3 and Account is 4, so with Service gone
        // the account items sit at 5 to 7.
        assertEquals(List.of("  Profile", "  My tickets", "  Log out"), lines.subList(5, 8));
    }
}
