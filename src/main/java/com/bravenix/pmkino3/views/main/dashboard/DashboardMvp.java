/*
 * Contract between the dashboard screen and its presenter. The view gets callbacks for slideshow
 * movies, one movie to show, recommendations and error states. The presenter receives setup
 * requests and slideshow taps.
 */
package com.bravenix.pmkino3.views.main.dashboard;

import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.mvp.MvpView;

import java.util.List;

public interface DashboardMvp {

    interface View extends MvpView {
        void onSlideshowUpdated(List<Movie> movies);

        void showMovie(Movie movie);

        void onRecommendationsUpdated(List<Movie> movies);

        void onNoRecommendationsFound();

        void onErrorNotSignedIn();

        void onErrorNoNetwork();

        void onErrorUnknown(Throwable t);
    }

    interface Presenter extends com.bravenix.pmkino3.models.mvp.Presenter<View> {
        void requestSetup();

        void handleSlideshowItemClick(Movie movie);
    }
}
