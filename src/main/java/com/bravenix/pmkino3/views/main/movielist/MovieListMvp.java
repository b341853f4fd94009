/*
 * Contract between the movie list view and its presenter. The view asks for setup, movies, filters
 * and time ranges. The presenter answers with unfiltered and filtered lists, filter state and
 * errors, and with requests to select a movie or switch the range.
 */
package com.bravenix.pmkino3.views.main.movielist;

import com.bravenix.pmkino3.models.Genre;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.PerformanceAttr;
import com.bravenix.pmkino3.models.TimeRange;
import com.bravenix.pmkino3.models.mvp.MvpView;

import java.util.Collection;
import java.util.List;

public interface MovieListMvp {

    interface View extends MvpView {
        void onCinemaSwitched();

        void onTextFilterApplied(String textFilter);

        void switchToTimeRange(TimeRange timeRange);

        void showMovieFilters();

        void hideMovieFilters();

        void onUnfilteredMoviesObtained(List<Movie> unfiltered);

        void onFilteredMoviesObtained(List<Movie> filtered);

        void onNetworkConnectionRequired();

        void showEditFiltersWithInitialState(FilterState filterState);

        void selectMovie(Movie movie);

        void onMoviesError(Throwable throwable);

        void onNoFiltersApplied();

        void onFiltersApplied(boolean show, List<PerformanceAttr> attrs, List<Genre> genres);
    }

    interface Presenter extends com.bravenix.pmkino3.models.mvp.Presenter<View> {
        /**
         * MovieListFragment passes 0 when no movie is to be highlighted.
         */
        void requestSetup(long highlightMovieId, boolean clearFilters);

        /**
         * MovieListFragment sets forceNetwork after a cinema switch.
         */
        void requestMovies(boolean forceNetwork);

        void applyTimeRange(TimeRange timeRange);

        void setAttributeFilters(PerformanceAttr[] attrs);

        /**
         * Takes attributes before genres, the reverse of the order in the filter dialog's
         * callback.
         */
        void applyFilters(Collection<PerformanceAttr> attributes, Collection<Genre> genres);

        void setTextFilter(CharSequence textFilter);

        void clearAllFilters();

        void requestEditFilters();
    }
}
