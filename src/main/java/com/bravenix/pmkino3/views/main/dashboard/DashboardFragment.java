/*
 * Shows a dashboard with an auto-advancing, circular movie slideshow inside a scroll view, and
 * passes user events to a presenter. onViewCreated builds the circular pager support around the
 * adapter and restores its state from the bundle. onStart asks the presenter for setup, and the
 * presenter answers through the view callbacks such as onSlideshowUpdated and showMovie. Between
 * onResume and onPause the scroll, click and touch listeners are attached, and a main-thread timer
 * moves the pager forward every 3000 ms while the pager's height is at least the scroll offset.
 * Touching the pager pauses the timer until the finger lifts.
 */
package com.bravenix.pmkino3.views.main.dashboard;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;

import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.ui.dialog.Dialogs;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.views.base.MvpFragment;
import com.bravenix.pmkino3.views.main.movielist.MovieListFragment;
import com.bravenix.slideshow.CircularViewPagerSupport;
import com.bravenix.slideshow.ClickableViewPager;
import com.bravenix.slideshow.SaverStrategies;

import de.drivein.android.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class DashboardFragment extends MvpFragment<DashboardMvp.View, DashboardMvp.Presenter> implements DashboardMvp.View {

    @BindView(R.id.slideshow) ClickableViewPager viewPager;
    @BindView(R.id.scroll_view) NestedScrollView scrollView;

    /**
     * Created in onViewCreated and then used by onResume, onPause, onDestroy and the click
     * listener, so all of these rely on onViewCreated having run first.
     */
    private CircularViewPagerSupport<Movie> circularSupport;
    /**
     * Non-null exactly while a timer runs: startSlideshow checks it to avoid starting a second
     * timer, and stopSlideshow disposes it and sets it back to null.
     */
    private Disposable slideshowSubscription;

    @NonNull @Override public DashboardMvp.Presenter createPresenter() {
        return new DashboardPresenter();
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter and the fragment's own timer in startSlideshow each take their own 3000 ms
        // literal, so changing one does not change the other.
        MovieSlideshowAdapter adapter = new MovieSlideshowAdapter(3000L);

        // Passing the bundle lets the support restore its saved items, stored as parcelables,
        // after the fragment is recreated.
        this.circularSupport = CircularViewPagerSupport.builder(Movie.class)
                                                       .attachTo(viewPager)
                                                       .adapter(adapter)
                                                       .savedInstanceState(savedInstanceState)
                                                       .saverStrategy(SaverStrategies.parcelables())
                                                       .build();
    }

    @Override public void onStart() {
        super.onStart();
        // Runs on every start, so the presenter's callbacks can fire again each time the screen
        // comes back.
        getPresenter().requestSetup();
    }

    @Override public void onResume() {
        super.onResume();

        circularSupport.onResume();
        scrollView.setOnScrollChangeListener(onScrollListener);
        viewPager.addClickListener(onSlideshowItemClickedListener);
        viewPager.addTouchListener(onSlideshowItemTouchedListener);
        // Starts from the current scroll offset; the scroll listener attached above only reports
        // later scrolls.
        checkSlideshow(scrollView.getScrollY());
    }

    @Override public void onPause() {
        super.onPause();

        circularSupport.onPause();
        // The cast picks NestedScrollView's overload of setOnScrollChangeListener, because a bare
        // null would also match View's overload.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
        viewPager.removeClickListener(onSlideshowItemClickedListener);
        viewPager.removeTouchListener(onSlideshowItemTouchedListener);
        // A paused screen keeps no timer; onResume starts it again through checkSlideshow.
        stopSlideshow();
    }

    @Override public void onDestroy() {
        super.onDestroy();

        circularSupport.onDestroy();
    }

    // Slideshow visibility

    private void checkSlideshow(int scrollY) {
        // The slideshow runs while the scroll offset is no greater than the pager's height, for
        // example height 600 with scrollY 400 starts it, while scrollY 700 stops it; a null pager
        // always stops it.
        if (viewPager != null && viewPager.getHeight() >= scrollY) {
            startSlideshow();
        } else {
            stopSlideshow();
        }
    }

    void startSlideshow() {
        // Repeated calls, such as touch-up followed by a scroll event, return here instead of
        // stacking timers.
        if (slideshowSubscription != null) {
            return;
        }

        // The first tick comes 3000 ms after subscribing, and each tick reads the pager's current
        // item at that moment, so a manual swipe is continued from where the user left it; after
        // an error is logged, the timer ends.
        slideshowSubscription = Observable.interval(3000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                                          .map(tick -> viewPager.getCurrentItem() + 1)
                                          .subscribe(
                                                  nextItem -> {
                                                      // The pager can be null once its bindings are
                                                      // cleared; the timer then disposes itself.
                                                      if (viewPager != null) {
                                                          viewPager.setCurrentItem(nextItem, true);
                                                      } else {
                                                          stopSlideshow();
                                                      }
                                                  },
                                                  e -> Timber.w(e, "viewPager error")
                                          );
    }

    void stopSlideshow() {
        if (slideshowSubscription != null) {
            slideshowSubscription.dispose();
        }

        slideshowSubscription = null;
    }

    // Event listeners & callbacks

    private final NestedScrollView.OnScrollChangeListener onScrollListener = (v, scrollX, scrollY, oldScrollX, oldScrollY) -> checkSlideshow(scrollY);

    /**
     * The pager's current page is resolved to its movie through circularSupport before it is
     * handed to the presenter.
     */
    private final ClickableViewPager.ClickListener onSlideshowItemClickedListener = view ->
            getPresenter().handleSlideshowItemClick(circularSupport.itemAt(viewPager.getCurrentItem()));

    /**
     * The timer stops while a finger is down so it cannot move the page under the user; touch-up
     * restarts it without checking the scroll offset, and the next scroll event checks it again.
     */
    private final ClickableViewPager.TouchListener onSlideshowItemTouchedListener = new ClickableViewPager.TouchListener() {
        @Override public void onTouchDown(ClickableViewPager view) {
            stopSlideshow();
        }

        @Override public void onTouchUp(ClickableViewPager view) {
            startSlideshow();
        }
    };

    @Override public void onSlideshowUpdated(@NonNull List<Movie> movies) {
        circularSupport.setItems(movies);
    }

    /**
     * Shows the programme with the movie highlighted, as the main screen does for a push's movie.
     */
    @Override public void showMovie(@NonNull Movie movie) {
        // Only the movie id is passed, under the key "pntf_mvid", for MovieListFragment to read.
        Bundle args = new Bundle(1);
        args.putLong("pntf_mvid", movie.getId());
        getPMActivity().showFragment(MovieListFragment.class).withArguments(args).execute();
    }

    @Override public void onRecommendationsUpdated(@NonNull List<Movie> movies) {
        Timber.d("Recommendations updated: %s", movies);
    }

    @Override public void onNoRecommendationsFound() {
        Timber.d("No recommendations found");
    }


    @Override public void onErrorNotSignedIn() {
        Timber.e("Not signed in");
        LibraryUtil.shortToast(this, "not signed in");
        // After the toast, the fragment closes itself.
        finish();
    }

    @Override public void onErrorNoNetwork() {
        Dialogs.networkRequired(getContext(), R.string.dialog_nonetwork_general).show();
    }

    @Override public void onErrorUnknown(Throwable t) {
        Timber.e(t, "unknown error");
    }

    @Override protected int getFragmentLayoutId() {
        return R.layout.fragment_dashboard;
    }

    /**
     * This screen shows no loading indicator, so both loading methods do nothing.
     */
    @Override public void hideLoading() {
    }

    @Override public void showLoading() {
    }
}
