/*
 * Separates the movie list's views from its fragment. The fragment talks to an Impl, which create
 * builds with the hosting MovieListScreen, and to an Adapter whose row holders that same Impl
 * builds. An Impl is bound to a view and later unbound, and its screen field gives it the
 * presenter, adapter and resources. The Adapter keeps the time range, which its holders read
 * through a provider.
 */
package com.bravenix.pmkino3.views.main.movielist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravenix.pmkino3.functions.Func0;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.TimeRange;
import com.bravenix.pmkino3.views.main.movielist.impl.PhoneLandscapeLayout;
import com.bravenix.ui.model.RvBaseAdapter;
import com.bravenix.ui.model.RvBaseHolder;

import java.util.List;

/**
 * The movie list screen delegates its views to a layout implementation; this app uses the
 * horizontal phone layout.
 */
public final class MovieListLayout {

    private MovieListLayout() {
    }

    /**
     * Returns a new PhoneLandscapeLayout on every call, whatever the screen.
     */
    public static Impl create(MovieListScreen screen) {
        return new PhoneLandscapeLayout(screen);
    }

    public abstract static class Impl {

        protected final MovieListScreen screen;

        protected Impl(MovieListScreen screen) {
            this.screen = screen;
        }

        public abstract void bind(View view);

        public abstract void unbind();

        public abstract void showLoading();

        public abstract void hideLoading();

        public abstract TimeRange getCurrentTimeRange();

        public abstract void setCurrentTimeRange(TimeRange timeRange);

        public abstract void onUnfilteredMoviesObtained(List<Movie> unfiltered);

        public abstract void onNetworkConnectionAvailable();

        public abstract void onNetworkConnectionMissing();

        /**
         * timeRangeProvider gives a holder the adapter's range at the time of asking, not the
         * range it was created with.
         */
        public abstract RvBaseHolder<Movie> createViewHolder(LayoutInflater inflater, ViewGroup parent,
                                                             Func0<TimeRange> timeRangeProvider);
    }

    /**
     * Movie list adapter; its holders come from the layout implementation and read the current
     * time range through a provider.
     */
    public static final class Adapter extends RvBaseAdapter<Movie> {

        private final Impl impl;
        /**
         * Starts at TODAY, the same range MovieListFragment falls back to when no layout is bound.
         */
        private TimeRange timeRange = TimeRange.TODAY;

        public Adapter(Impl impl) {
            this.impl = impl;
        }

        /**
         * notifyDataSetChanged rebinds every row, so existing holders read the new range through
         * their provider.
         */
        public void setTimeRange(TimeRange timeRange) {
            this.timeRange = timeRange;
            notifyDataSetChanged();
        }

        @Override
        protected RvBaseHolder<Movie> createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return impl.createViewHolder(inflater, parent, () -> timeRange);
        }
    }
}
