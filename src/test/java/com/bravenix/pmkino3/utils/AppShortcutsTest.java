/*
 * Checks that the launcher's dynamic shortcuts follow the signed-in role. A cinema is chosen
 * before each test, then a sign-in is made, and the test reads the ShortcutManager's dynamic
 * shortcuts, waiting where they arrive asynchronously. Shortcut intents are resolved through the
 * package manager, so each target checked is the activity the manifest's filters pick. One test
 * passes a recording ShortcutsManager to AppShortcuts.update directly, to see which calls a given
 * login state produces for the tickets shortcut.
 */
package com.bravenix.pmkino3.utils;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.bravenix.pmkino3.controllers.shortcuts.ShortcutsManager;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.auth.LoginState;
import com.bravenix.pmkino3.models.shortcut.Shortcut;
import com.bravenix.pmkino3.testing.PlayServices;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.views.main.purchase.list.PurchaseListActivity;
import com.bravenix.pmkino3.views.main.sendpush.SendPushActivity;
import com.bravenix.pmkino3.views.stats.StatisticsActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The launcher shortcuts follow sign-in and role; each opens its screen through the manifest's filters. */
@RunWith(RobolectricTestRunner.class)
public class AppShortcutsTest {

    /**
     * As a class rule, the resource from StandIn.server() is set up once before the first test and
     * torn down after the last, so every test in the class shares it.
     */
    @ClassRule public static final ExternalResource server = StandIn.server();

    /**
     * The test application's system ShortcutManager; under Robolectric its shadow keeps the
     * dynamic shortcuts and the reported uses that the tests read back.
     */
    private final ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);

    @Before
    public void chooseCinema() {
        StandIn.chooseCinema("hafen");
    }

    @Test
    @Config(shadows = PlayServices.class)
    public void adminGetsStatsAndPush() {
        StandIn.signIn("admin@example.org", "admin1234");
        // Waits for three shortcuts because they are published after sign-in, not during the call;
        // the PlayServices shadow in the config is what lets the push shortcut join stats and
        // tickets.
        StandIn.await(() -> shortcuts.getDynamicShortcuts().size() == 3);
        // Keying a TreeMap by shortcut id makes the comparison independent of the order the
        // shortcuts were published in.
        Map<String, String> targets = new TreeMap<>();
        for (ShortcutInfo shortcut : shortcuts.getDynamicShortcuts()) targets.put(shortcut.getId(), target(shortcut.getIntent()));
        assertEquals(Map.of("adminpush", SendPushActivity.class.getName(), "adminstats", StatisticsActivity.class.getName(),
                "mypurchases", PurchaseListActivity.class.getName()), targets);
    }

    /** A customer gets "my tickets" only; the app reports its use when it opens from the shortcut. */
    @Test
    @Config(shadows = PlayServices.class)
    public void customerGetsMyTickets() {
        StandIn.signIn("anna.berger@example.org", "anna1234");
        assertEquals(List.of("mypurchases"), ids(shortcuts.getDynamicShortcuts()));
        // The copy constructor gives a separate Intent, so setting the class name next leaves the
        // ShortcutInfo's own intent untouched.
        Intent intent = new Intent(shortcuts.getDynamicShortcuts().get(0).getIntent());
        // The explicit class is the activity the intent resolves to, so the launch goes through
        // the same filter match the shortcut relies on.
        StandIn.launch(intent.setClassName(RuntimeEnvironment.getApplication(), target(intent)));
        // The shadow lists each id passed to reportShortcutUsed, so opening the activity must
        // report mypurchases exactly once.
        assertEquals(List.of("mypurchases"), shadowOf(shortcuts).getReportedShortcutsUsed());
    }

    /** "My tickets" is enabled for a signed-in customer and disabled (pinned copies too) when signed out. */
    @Test
    public void myTicketsNeedsSignIn() {
        User customer = StandIn.signIn("anna.berger@example.org", "anna1234");
        // Only calls for mypurchases are recorded, so this expects a single enable and no remove
        // for a signed-in customer.
        assertEquals(List.of("enable"), myTickets(LoginState.signedIn(customer)));
        assertEquals(List.of("disable"), myTickets(LoginState.signedOut()));
    }

    /** Without push on the device an admin gets no push shortcut. */
    @Test
    public void adminWithoutPushGetsStatsOnly() {
        StandIn.signIn("admin@example.org", "admin1234");
        // Without the PlayServices shadow there is no push, so the wait is for two shortcuts
        // instead of three.
        StandIn.await(() -> shortcuts.getDynamicShortcuts().size() == 2);
        // Arrays.asList keeps order, so the tickets shortcut must be published before the stats
        // one.
        assertEquals(Arrays.asList("mypurchases", "adminstats"), ids(shortcuts.getDynamicShortcuts()));
    }

    /**
     * Runs AppShortcuts.update against a recording manager instead of the system one and returns
     * the enable, disable or remove calls made for mypurchases, in order; add and reportUsed calls
     * are ignored.
     */
    private static List<String> myTickets(LoginState state) {
        List<String> calls = new ArrayList<>();
        ShortcutsManager recorder = new ShortcutsManager() {
            public void add(Shortcut s) { }
            public void enable(Shortcut s) { if (s.id.equals("mypurchases")) calls.add("enable"); }
            public void disable(Shortcut s) { if (s.id.equals("mypurchases")) calls.add("disable"); }
            public void remove(Shortcut s) { if (s.id.equals("mypurchases")) calls.add("remove"); }
            public void reportUsed(String id) { }
        };
        // Passes the component's push manager, so the result reflects this device's push support,
        // together with the given state rather than the current sign-in.
        AppShortcuts.update(RuntimeEnvironment.getApplication(), recorder, StandIn.component().pushManager(), state);
        return calls;
    }

    private static List<String> ids(List<ShortcutInfo> list) {
        return list.stream().map(ShortcutInfo::getId).collect(Collectors.toList());
    }

    private static String target(Intent intent) {
        // resolveActivity returns null when no filter matches, so a shortcut whose intent matches
        // no activity fails here with a NullPointerException.
        return intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName();
    }
}
