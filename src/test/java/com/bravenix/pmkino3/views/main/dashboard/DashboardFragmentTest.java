/*
 * Robolectric tests of the dashboard reached through the drawer's Highlights entry. Each test gets
 * its ViewPager from slideshow(), which builds MainActivity, waits for the drawer menu, selects
 * Highlights and waits until the pager's adapter has slides before letting one frame run. The
 * first test reads the title on screen and checks that tapping opens a dialog with that title. The
 * second checks that the pages still advance after a cancelled touch.
 */
package com.bravenix.pmkino3.views.main.dashboard;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bravenix.pmkino3.testing.StandIn;
import com.google.android.material.navigation.NavigationView;
import com.bravenix.pmkino3.views.main.MainActivity;

import de.drivein.android.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    @Before
    public void freshProcess() {
        // Runs before every test, so each test starts from the state resetProcessState leaves and
        // not from the state the previous test left.
        StandIn.resetProcessState();
    }

    @Test
    public void drawersHighlightsShowTheProgrammeInTheSlideshowAndATappedSlideOffersItsMovie() {
        ViewPager slideshow = slideshow();
        // The returned view is not used; the call only checks that some view under the pager
        // carries this title.
        StandIn.withText(slideshow, "Die Nordsee-Saga");

        // Stays null if no child lines up with the scroll offset below.
        String shown = null;
        // ViewPager also keeps neighbouring pages as children, so the page on screen is the child
        // whose left edge equals scrollX. With 1080-pixel pages and scrollX 1080, only the second
        // page matches.
        for (int i = 0; i < slideshow.getChildCount(); i++) {
            View slide = slideshow.getChildAt(i);
            if (slide.getLeft() == slideshow.getScrollX()) shown = ((TextView) slide.findViewById(R.id.tv_title)).getText().toString();
        }
        StandIn.tap(slideshow, 100, 100);
        // The dialog opens asynchronously after the tap, so the test polls until one exists.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog must name the title read above, so a dialog for some other slide's movie
        // fails the test.
        StandIn.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
    }

    /** A touch that a parent cancels (the drawer's swipe, say) pauses the slideshow only while it lasts. */
    @Test
    public void theSlideshowGoesOnAfterACancelledTouch() {
        ViewPager slideshow = slideshow();
        // Page index before the touch, compared once virtual time has passed.
        int shown = slideshow.getCurrentItem();
        long now = SystemClock.uptimeMillis();
        // DOWN and then CANCEL 50 ms later, as a parent that takes over the gesture would send; no
        // UP ever arrives.
        slideshow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        slideshow.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, 100, 100, 0));
        // Advances the main looper by 3.5 s of virtual time so that any scheduled page change
        // runs. If the cancel had left the slideshow paused, the index would stay the same.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertNotEquals(shown, slideshow.getCurrentItem());
    }

    /** The drawer's "Highlights": the dashboard comes up inside the main screen, its slideshow filled. */
    private static ViewPager slideshow() {
        StandIn.chooseCinema("hafen");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer menu is filled after setup, so selecting from it before it has items would
        // find no Highlights entry.
        StandIn.await(() -> ((NavigationView) main.findViewById(R.id.sidebar)).getMenu().size() > 0);
        StandIn.fromDrawer(main, "Highlights");
        // The fragment and its slides arrive asynchronously; checking for null first keeps the
        // adapter lookup from running on a missing view.
        StandIn.await(() -> main.findViewById(R.id.slideshow) != null
                && ((ViewPager) main.findViewById(R.id.slideshow)).getAdapter().getCount() > 0);
        // Lets one frame run so pages are laid out and getLeft and getScrollX hold real positions
        // for the caller.
        StandIn.nextFrame();
        return main.findViewById(R.id.slideshow);
    }
}
