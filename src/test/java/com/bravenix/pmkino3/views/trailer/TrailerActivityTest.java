/*
 * Robolectric tests of what the trailer screen does with the url it is started with. Each test
 * builds TrailerActivity from an intent that carries a trailer url and a title. A YouTube url must
 * leave a YouTubePlayerView as the first child of the video container, with the progress bar
 * visible and the activity still running. Any other url must finish the activity during create and
 * show a "No trailer found." toast.
 */
package com.bravenix.pmkino3.views.trailer;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import de.drivein.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** YouTube's player can't load here: these check what the screen does with the url. */
@RunWith(RobolectricTestRunner.class)
public class TrailerActivityTest {

    /**
     * Only builds the controller and drives no lifecycle step, so each test chooses how far to go:
     * setup() for a full start, or create() alone.
     */
    private static ActivityController<TrailerActivity> trailer(String url) {
        return Robolectric.buildActivity(TrailerActivity.class, new Intent(RuntimeEnvironment.getApplication(), TrailerActivity.class)
                .putExtra("trailer_url", url).putExtra("trailer_title", "Die Nordsee-Saga"));
    }

    @Test
    public void youTubeUrlPutsThePlayerOnTheScreen() {
        TrailerActivity activity = trailer("https://www.youtube.com/watch?v=nordseeSaga1").setup().get();

        ViewGroup container = activity.findViewById(R.id.layout_videosurface_container);
        assertTrue(container.getChildAt(0) instanceof YouTubePlayerView);
        // The bar is expected to stay visible because the player cannot load in this environment,
        // so nothing has hidden the bar yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void otherUrlFinishesWithNotFound() {
        // Android goes from a finish in onCreate straight on to onDestroy
        ActivityController<TrailerActivity> controller = trailer("https://vimeo.com/nebelmond").create();

        assertTrue(controller.get().isFinishing());
        assertEquals("No trailer found.", ShadowToast.getTextOfLatestToast());
        // destroy() brings the lifecycle to its end, matching the straight path to onDestroy that
        // a real finish in onCreate takes.
        controller.destroy();
    }
}
