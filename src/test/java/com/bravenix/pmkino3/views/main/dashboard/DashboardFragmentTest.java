package com.bravenix.pmkino3.views.main.dashboard;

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

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    @Before
    public void freshProcess() {
        StandIn.resetProcessState();
    }

    @Test
    public void drawersHighlightsShowTheProgrammeInTheSlideshowAndATappedSlideOffersItsMovie() {
        StandIn.chooseCinema("hafen");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> ((NavigationView) main.findViewById(R.id.sidebar)).getMenu().size() > 0);

        // a fragment item: the dashboard comes up inside the main screen
        StandIn.fromDrawer(main, "Highlights");

        StandIn.await(() -> main.findViewById(R.id.slideshow) != null
                && ((ViewPager) main.findViewById(R.id.slideshow)).getAdapter().getCount() > 0);
        StandIn.nextFrame();
        StandIn.withText(main.findViewById(R.id.slideshow), "Die Nordsee-Saga");

        ViewPager slideshow = main.findViewById(R.id.slideshow);
        String shown = null;
        for (int i = 0; i < slideshow.getChildCount(); i++) {
            View slide = slideshow.getChildAt(i);
            if (slide.getLeft() == slideshow.getScrollX()) shown = ((TextView) slide.findViewById(R.id.tv_title)).getText().toString();
        }
        StandIn.tap(slideshow, 100, 100);
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null);
        StandIn.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
    }
}
