package com.bravenix.pmkino3.testing;

import android.app.Activity;
import android.content.Intent;

import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.api.Credentials;
import com.squareup.picasso.Picasso;

import de.drivein.stub.CinemaServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in server on the port the app's selector.json names, the app's
 * component, and waiting for the app's background work to reach the main thread.
 */
public final class StandIn {

    private StandIn() {
    }

    /** A class rule: a stand-in server with fresh state for each test class. */
    public static ExternalResource server() {
        return new ExternalResource() {
            private CinemaServer server;

            @Override
            protected void before() throws Exception {
                server = CinemaServer.start(selectorPort());
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    /** The port of the selector URL in the app's asset selector.json, the app's setting for its server. */
    private static int selectorPort() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("src/main/assets/selector.json")), StandardCharsets.UTF_8);
        Matcher port = Pattern.compile("localhost:(\\d+)").matcher(json);
        assertTrue("selector.json names no localhost port", port.find());
        return Integer.parseInt(port.group(1));
    }

    public static AppComponent component() {
        return App.daggerComponent(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds (background calls answer on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores the stand-in's cinema as the user's choice, as the selector does, and sets the API up for it. */
    public static Cinema chooseCinema(String cinemaId) {
        AppComponent component = component();
        component.apiManager().initializeSelector(component.cinemaInfoProvider().getSelectorUrl().get());
        Cinema cinema = component.apiManager().getCinemas().blockingGet().stream()
                .filter(c -> c.getId().equals(cinemaId)).findFirst().orElseThrow(AssertionError::new);
        component.storage().setCurrentCinema(cinema);
        component.apiManager().initializeForCinema(cinema);
        component.cinemaInfoProvider().initializeForCinema(cinema);
        return cinema;
    }

    /** Signs a seed user of the stand-in in, as the login form does. */
    public static User signIn(String email, String password) {
        AppComponent component = component();
        Credentials credentials = Credentials.create(User.newBuilder().email(email).password(password).build());
        User user = component.apiManager().login(credentials).blockingGet();
        component.authManager().updateAccount(user).blockingGet();
        return user;
    }

    /**
     * Forgets what the app sets up once per process beyond its Application: the Picasso singleton
     * of the image loader. Robolectric makes a new Application for each test in the same JVM, so
     * tests that show images call this before and after.
     */
    public static void newProcess() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the given one started. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
