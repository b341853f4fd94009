/*
 * Checks where StartActivity routes a launch. It is started with a given intent and must finish
 * itself; the next activity it started is the route taken. A first launch shows the onboarding
 * once, a tablet configuration goes to the blocked screen, and a stored cinema plus an
 * already-seen intro goes to MainActivity with the launch extras passed on. The storage flags set
 * through the shared AppComponent decide the route, so tests set them before calling start.
 */
package com.bravenix.pmkino3.views;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.views.blocked.BlockedActivity;
import com.bravenix.pmkino3.views.main.MainActivity;
import com.bravenix.pmkino3.views.onboarding.OnboardingActivity;
import com.bravenix.pmkino3.views.selector.SelectorActivity;

import de.drivein.android.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    /**
     * The component's storage and API manager are where tests seed state before launching and read
     * the outcome afterwards.
     */
    private final AppComponent component = StandIn.component();

    /** Starts the app from its launcher icon and returns the screen it routes to. */
    private static Intent start(Intent launcher) {
        // Setting the class explicitly means any launch intent reaches StartActivity, even one
        // with no action or category.
        Activity start = StandIn.launch(launcher.setClassName(RuntimeEnvironment.getApplication(), StartActivity.class.getName()));
        // A routing start must finish itself during launch; the assertion fails if it stays open.
        assertTrue(start.isFinishing());
        // The intent the finished activity started is the route it chose.
        return StandIn.nextStarted(start);
    }

    private static Intent start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstStartShowsTheIntroOnceThenGoesOn() {
        Intent intro = start();
        assertEquals(OnboardingActivity.class.getName(), screen(intro));

        Activity onboarding = StandIn.launch(intro);
        // Clicking the onboarding button finishes the intro and records it as shown; the two later
        // starts depend on that record.
        onboarding.findViewById(R.id.button_onboarding).performClick();

        assertTrue(onboarding.isFinishing());
        // The intro hands control back to StartActivity instead of opening the next screen itself.
        assertEquals(StartActivity.class.getName(), screen(StandIn.nextStarted(onboarding)));
        // Both later starts reach the selector: the intro does not come back, and with no cinema
        // stored the route ends at the selector.
        assertEquals(SelectorActivity.class.getName(), screen(start()));
        assertEquals(SelectorActivity.class.getName(), screen(start()));
    }

    /**
     * The sw600dp qualifier gives the configuration a smallest width of at least 600dp, which
     * routes to BlockedActivity.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletOpensBlockedActivity() {
        Intent blocked = start();

        assertEquals(BlockedActivity.class.getName(), screen(blocked));
        // isShown also checks every ancestor's visibility, so the blocked layout is really on
        // screen.
        assertTrue(StandIn.launch(blocked).findViewById(R.id.root).isShown());
    }

    @Test
    public void storedCinemaInitialisesTheApiAndOpensMainWithTheStartExtras() {
        // Takes hafen from the server's cinema list so the stored cinema carries full data.
        Cinema hafen = component.apiManager().getCinemas().blockingGet().stream()
                .filter(c -> c.getId().equals("hafen")).findFirst().get();
        component.storage().setCurrentCinema(hafen);
        // Marking the intro as shown skips onboarding, so the route can reach MainActivity.
        component.storage().setIntroShowcaseDisplayed(true);

        // A launch intent carrying pntf_mvid = 7; the assertions check that the same 7 arrives at
        // MainActivity.
        Intent main = start(new Intent().putExtra("pntf_mvid", 7L));

        assertEquals(MainActivity.class.getName(), screen(main));
        assertEquals(7L, main.getLongExtra("pntf_mvid", 0));
        // The API manager's current cinema is set from storage during routing, not only by the
        // selector.
        assertEquals("hafen", component.apiManager().getCinema().blockingGet().getId());
    }

    @Test
    public void introFromTheSettingsJustClosesAgain() {
        component.storage().setIntroShowcaseDisplayed(true);
        // The intro replay is reached by an action string from resources and resolved through the
        // manifest, as an implicit intent would be.
        Intent replay = new Intent(RuntimeEnvironment.getApplication().getString(R.string.intent_action_show_intro));
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(replay, 0);
        Activity onboarding = StandIn.launch(replay.setClassName(found.activityInfo.packageName, found.activityInfo.name));

        Button button = onboarding.findViewById(R.id.button_onboarding);
        // With the intro already shown, the button reads continue; clicking it only finishes the
        // screen and starts nothing.
        assertEquals(onboarding.getString(R.string.button_continue), button.getText().toString());
        button.performClick();

        assertTrue(onboarding.isFinishing());
        assertNull(StandIn.nextStarted(onboarding));
    }
}
