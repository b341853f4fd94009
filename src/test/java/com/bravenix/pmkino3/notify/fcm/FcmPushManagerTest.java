package com.bravenix.pmkino3.notify.fcm;

import android.content.Intent;

import com.bravenix.pmkino3.controllers.notify.NoOpPushManager;
import com.bravenix.pmkino3.testing.PlayServices;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.views.StartActivity;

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

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Which push manager the app takes, and the Firebase topics it joins per cinema. */
@RunWith(RobolectricTestRunner.class)
public class FcmPushManagerTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    /**
     * Each start for the chosen cinema leaves the previous cinema's topic and joins "<environment>.<cinema>.all",
     * the topic the stand-in sends admin pushes to. Firebase keeps its topics to itself while its servers are out
     * of reach, so the app's log lines name them.
     */
    @Test
    @Config(shadows = PlayServices.class)
    public void joinsTopicOfCinemaAndEnvironment() {
        List<String> topics = new ArrayList<>();
        Timber.Tree log = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                if (message.contains("topic=")) topics.add(message);
            }
        };
        Timber.plant(log);
        try {
            StandIn.chooseCinema("hafen");
            StandIn.launch(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
            StandIn.chooseCinema("lindenau");
            StandIn.launch(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        } finally {
            Timber.uproot(log);
        }
        assertEquals(Arrays.asList("Subscribed to FCM topic=stage.hafen.all", "Unsubscribed from FCM topic=stage.hafen.all",
                "Subscribed to FCM topic=stage.lindenau.all"), topics);
    }

    /** Without Google Play services the app takes the push manager that does nothing. */
    @Test
    public void withoutPlayServicesPushIsUnavailable() {
        assertTrue(StandIn.component().pushManager() instanceof NoOpPushManager);
    }
}
