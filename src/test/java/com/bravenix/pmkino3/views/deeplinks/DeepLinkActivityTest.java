/*
 * Opens DeepLinkActivity with a view intent in the browsable category, resolved through the
 * manifest, and checks what it did once it finishes. A known movie id goes to MainActivity with
 * that id in pntf_mvid; an unknown id starts nothing and leaves a toast.
 */
package com.bravenix.pmkino3.views.deeplinks;

import android.content.Intent;
import android.net.Uri;

import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.views.main.MainActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A link "drivein://movie/<id>" from outside opens the movie; any other says "Invalid Deep Link". */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    @Before
    public void chooseCinema() {
        StandIn.chooseCinema("hafen");
    }

    @Test
    public void movieLinkOpensTheMovie() {
        // 1003 is a movie the server has for the hafen cinema chosen before each test.
        DeepLinkActivity link = open("drivein://movie/1003");
        // The movie is looked up asynchronously, so the test waits for the activity to finish
        // before reading what it started.
        StandIn.await(link::isFinishing);
        Intent movie = StandIn.nextStarted(link);
        assertEquals(MainActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals(1003L, movie.getLongExtra("pntf_mvid", 0));
    }

    @Test
    public void unknownMovieIsInvalidLink() {
        // 4711 has no movie at the server, so nothing is started and only the toast is left.
        DeepLinkActivity link = open("drivein://movie/4711");
        StandIn.await(link::isFinishing);
        assertNull(StandIn.nextStarted(link));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Invalid Deep Link"));
    }

    /** The link as a browser hands it over: the manifest's filter picks the activity. */
    private static DeepLinkActivity open(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity picks the activity through the manifest's filter; if the scheme or host
        // stopped matching, it would return null.
        return StandIn.launch(intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager())));
    }
}
