/*
 * Hands FcmMessagingService push intents built as Firebase delivers them and checks what the
 * notification manager then shows. Each test first chooses the hafen cinema and marks the intro
 * showcase as displayed. receive() runs the service on an intent and drains the main looper, and
 * posted() reads the notifications back. The checks cover channel, title, large icon and the tap
 * intent, which leads through StartActivity to MainActivity with the movie id. Messages for
 * another server or without consent post nothing, and an app in front also shows a snackbar.
 */
package com.bravenix.pmkino3.notify.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.bravenix.pmkino3.testing.PlayServices;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.views.StartActivity;
import com.bravenix.pmkino3.views.main.MainActivity;

import de.drivein.android.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message handed to the app's messaging service, as Firebase hands it over. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServices.class)
public class FcmMessagingServiceTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    private String hafen;

    @Before
    public void chooseCinema() {
        // Messages carry this URL as serverUrl to count as meant for the current cinema; changing
        // it, as the drop test does, makes them foreign.
        hafen = StandIn.chooseCinema("hafen").getUrlForceLoadBalancing();
        StandIn.component().storage().setIntroShowcaseDisplayed(true);
    }

    @Test
    public void messageForCurrentCinemaOpensItsMovie() {
        // The poster URL comes from the test server's own movie, so the notification's large icon
        // can be loaded from it.
        String poster = StandIn.component().apiManager().getMovie(1003L).blockingGet().getPosterUrl().get();
        receive(hafen, "title", "Heute neu", "message", "Nebelmond läuft", "movieID", "1003", "posterURL", poster);

        // The notification can appear after receive() returns, so the main looper is run until it
        // does.
        StandIn.await(() -> !posted().isEmpty());
        Notification notification = posted().get(0);
        assertEquals("movies", notification.getChannelId());
        assertNotNull(notification.getLargeIcon());
        assertEquals("Heute neu", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
        // Launching the saved tap intent starts StartActivity, which passes the movie id on to
        // MainActivity under "pntf_mvid".
        Intent main = StandIn.nextStarted(StandIn.launch(open));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1003L, main.getLongExtra("pntf_mvid", 0));

        // a second message replaces the notification, and its tap opens the second movie
        receive(hafen, "title", "Heute neu", "message", "Raketen-Rudi läuft", "movieID", "1002");
        // The second message's notification, read first, now opens movie 1002.
        assertEquals(1002L, shadowOf(posted().get(0).contentIntent).getSavedIntent().getLongExtra("pntf_mvid", 0));
    }

    @Test
    public void messageForAnotherServerOrWithoutConsentIsDropped() {
        receive(hafen.replace("hafen", "lindenau"), "title", "Lindenau", "message", "Anderes Kino");
        // Consent is withdrawn only after the foreign message, so each drop rule is checked with
        // the other rule satisfied.
        StandIn.component().storage().setPushNotificationConsentGiven(false);
        receive(hafen, "title", "Hafen", "message", "Ohne Einwilligung");
        assertTrue(posted().isEmpty());
    }

    /** Without a known category a message with a movie goes to the movie channel, else to the general one. */
    @Test
    public void categoryFallsBackByMovieId() {
        receive(hafen, "message", "Allgemein", "category", "unknown");
        assertEquals("general", posted().get(0).getChannelId());
        receive(hafen, "message", "Film", "category", "unknown", "movieID", "1001");
        assertEquals("movies", posted().get(0).getChannelId());
        // A known category wins over the movie id: "default" goes to the general channel even with
        // a movie.
        receive(hafen, "message", "Allgemein mit Film", "category", "default", "movieID", "1001");
        assertEquals("general", posted().get(0).getChannelId());
    }

    @Test
    public void appInFrontAlsoShowsSnackbar() {
        Activity main = StandIn.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        receive(hafen, "title", "Heute neu", "message", "Popcorn gratis");
        // The snackbar appears on the activity in front, so the test waits until its text view
        // exists.
        StandIn.await(() -> main.findViewById(R.id.snackbar_text) != null);
        assertEquals("Popcorn gratis", ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
    }

    private static void receive(String serverUrl, String... data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("serverUrl", serverUrl);
        // data alternates key and value, so an odd count would index past its end.
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        // The service's intent entry point is called directly with the RECEIVE action. The looper
        // is drained afterwards so that work posted to the main thread runs.
        Robolectric.setupService(FcmMessagingService.class).handleIntent(intent);
        ShadowLooper.idleMainLooper();
    }

    private static List<Notification> posted() {
        // Reads every notification the shadowed NotificationManager holds for the application.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }
}
