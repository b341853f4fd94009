/*
 * Shows the cinema programme through a MovieListLayout.Impl for the views and an adapter for the
 * rows, while the presenter supplies movies, filters and time range. Arguments are only recorded
 * by readArguments and handed to the presenter together in onResume, then reset, so each request
 * is sent once. Presenter callbacks touch the layout only while its views are bound. A row tap and
 * selectMovie open the same dialog of performances and trailer.
 */
package com.bravenix.pmkino3.views.main.movielist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Nullable;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.rules.CinemaRuleProvider;
import com.bravenix.pmkino3.models.Genre;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.PerformanceAttr;
import com.bravenix.pmkino3.models.TimeRange;
import com.bravenix.pmkino3.ui.dialog.Dialogs;
import com.bravenix.pmkino3.ui.dialog.DialogsBase;
import com.bravenix.pmkino3.utils.ErrorMessages;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.utils.Time;
import com.bravenix.pmkino3.views.base.MvpFragment;
import com.bravenix.pmkino3.views.main.booking.BookingActivity;
import com.bravenix.pmkino3.views.trailer.TrailerActivity;

import de.drivein.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.threeten.bp.format.DateTimeFormatter;

/**
 * The programme: movies per time range in the layout implementation from {@link MovieListLayout}.
 * Arguments: "pntf_mvid" (movie to highlight), "cinema_switched" (start over with fresh data),
 * and from the drawer "attrs" (attribute filters) and "filter_pls" (open the filter editor).
 * Tapping a movie offers its performances for booking and its trailer.
 */
public class MovieListFragment extends MvpFragment<MovieListMvp.View, MovieListMvp.Presenter>
        implements MovieListMvp.View, MovieListScreen {

    @Inject CinemaRuleProvider cinemaRuleProvider;

    /**
     * Created in onCreate, before any view exists; bind and unbind follow the fragment's view
     * lifecycle, so one instance serves each new view.
     */
    private MovieListLayout.Impl layout;
    private MovieListLayout.Adapter adapter;
    /**
     * True only between onViewCreated and onDestroyedView; each layout call that touches views
     * checks it, since presenter callbacks can come while no view exists.
     */
    private boolean bound = false;

    // Argument requests, handed to the presenter on the next resume.
    private long highlightMovieId = 0L;
    /**
     * Set by a cinema switch; onResume passes it to requestSetup and as forceNetwork to
     * requestMovies.
     */
    private boolean clearFilters = false;
    /**
     * Null means the presenter's attribute filters are left as they are.
     */
    @Nullable private PerformanceAttr[] attributeFilters;
    private boolean editFilters = false;

    @Override
    public MovieListMvp.Presenter createPresenter() {
        return new MovieListPresenter();
    }

    @Override
    protected void onCreateComponent(AppComponent appComponent) {
        super.onCreateComponent(appComponent);
        appComponent.inject(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = MovieListLayout.create(this);
        adapter = new MovieListLayout.Adapter(layout);
        adapter.setOnItemClickListener((holder, movie) -> showPerformances(movie));
        // A restored fragment keeps its filters; the arguments were already applied once.
        if (savedInstanceState == null) {
            readArguments(getArguments());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layout.bind(view);
        bound = true;
    }

    @Override
    protected void onDestroyedView() {
        // Cleared before unbinding and before super, so no guarded call reaches views that are
        // being released.
        bound = false;
        layout.unbind();
        super.onDestroyedView();
    }

    @Override
    public void onArgumentsUpdated(@Nullable Bundle arguments) {
        super.onArgumentsUpdated(arguments);
        readArguments(arguments);
    }

    /**
     * onNewIntent reaches the fragment before the activity resumes, so argument requests are
     * always picked up here.
     */
    @Override
    public void onResume() {
        super.onResume();
        final MovieListMvp.Presenter presenter = getPresenter();
        // Setup comes first, then any new attribute filters, then the movie request, so the
        // presenter holds the filters before loading; the editor request comes last.
        presenter.requestSetup(highlightMovieId, clearFilters);
        if (attributeFilters != null) {
            presenter.setAttributeFilters(attributeFilters);
        }
        presenter.requestMovies(clearFilters);
        if (editFilters) {
            presenter.requestEditFilters();
        }
        // After the reset, a plain resume, such as coming back from booking, only calls
        // requestSetup(0L, false) and requestMovies(false).
        highlightMovieId = 0L;
        clearFilters = false;
        attributeFilters = null;
        editFilters = false;
    }

    /**
     * Only records requests. A key missing from args leaves an earlier pending value in place, and
     * nothing reaches the presenter here.
     */
    private void readArguments(@Nullable Bundle args) {
        if (args == null) {
            return;
        }
        // containsKey lets an explicit 0 clear a pending highlight: a bundle with 42 followed by
        // one with 0 leaves 0.
        if (args.containsKey("pntf_mvid")) {
            highlightMovieId = args.getLong("pntf_mvid", 0L);
        }
        // Only ever set here, so a later bundle without the flag cannot cancel a switch that is
        // still pending.
        if (args.getBoolean("cinema_switched", false)) {
            clearFilters = true;
        }
        final Parcelable[] attrs = args.getParcelableArray("attrs");
        // The filter item carries no attributes; only the "all" item ([NONE]) or explicit
        // attributes change the filters.
        if (attrs != null && attrs.length > 0) {
            // Bundle arrays come back as Parcelable[]. Arrays.copyOf with PerformanceAttr[].class
            // builds a typed array and throws ArrayStoreException for an element of another type.
            attributeFilters = Arrays.copyOf(attrs, attrs.length, PerformanceAttr[].class);
        }
        if (args.getBoolean("filter_pls", false)) {
            editFilters = true;
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_movie_list;
    }

    // MovieListScreen

    @Override
    public MovieListLayout.Adapter getRecyclerViewAdapter() {
        return adapter;
    }

    @Override
    public CinemaRuleProvider getCinemaRuleProvider() {
        return cinemaRuleProvider;
    }

    // MovieListMvp.View

    @Override
    public void showLoading() {
        // Before a view exists or after it is gone, the loading state is just not shown;
        // hideLoading does the same.
        if (bound) layout.showLoading();
    }

    @Override
    public void hideLoading() {
        if (bound) layout.hideLoading();
    }

    @Override
    public void onCinemaSwitched() {
        // Acts like a cinema_switched argument, but at once: no highlighted movie, clearFilters
        // set, and movies requested with forceNetwork.
        getPresenter().requestSetup(0L, true);
        getPresenter().requestMovies(true);
    }

    @Override
    public void onTextFilterApplied(String textFilter) {
        // This layout has no text filter field.
    }

    @Override
    public void switchToTimeRange(TimeRange timeRange) {
        if (bound) layout.setCurrentTimeRange(timeRange);
    }

    @Override
    public void showMovieFilters() {
        // The filter editor is opened from the drawer; this layout has no filter button.
    }

    @Override
    public void hideMovieFilters() {
        // See showMovieFilters.
    }

    @Override
    public void onUnfilteredMoviesObtained(List<Movie> unfiltered) {
        if (bound) layout.onUnfilteredMoviesObtained(unfiltered);
    }

    @Override
    public void onFilteredMoviesObtained(List<Movie> filtered) {
        // The adapter outlives the views, so it is updated even while unbound and always holds the
        // latest filtered list.
        adapter.setItems(filtered);
        // A following onNetworkConnectionRequired replaces this text again.
        if (bound) layout.onNetworkConnectionAvailable();
    }

    @Override
    public void onNetworkConnectionRequired() {
        if (bound) layout.onNetworkConnectionMissing();
    }

    @Override
    public void showEditFiltersWithInitialState(FilterState filterState) {
        // The dialog callback delivers genres first while applyFilters takes attributes first,
        // hence the swapped order; the second callback clears all filters.
        Dialogs.composeMovieFilters(getContext(),
                filterState.getAllGenres(),
                filterState.getAllAttrs(),
                filterState.getCurrentGenres(),
                filterState.getCurrentAttrs(),
                (genres, attrs) -> getPresenter().applyFilters(attrs, genres),
                () -> getPresenter().clearAllFilters()).show();
    }

    @Override
    public void selectMovie(Movie movie) {
        showPerformances(movie);
    }

    @Override
    public void onMoviesError(Throwable throwable) {
        if (!ErrorMessages.showToastIfFound(requireContext(), throwable)) {
            LibraryUtil.shortToast(this, R.string.toast_errorgeneral);
        }
    }

    @Override
    public void onNoFiltersApplied() {
        // The phone layout shows no filter summary.
    }

    @Override
    public void onFiltersApplied(boolean show, List<PerformanceAttr> attrs, List<Genre> genres) {
        // The phone layout shows no filter summary; the list itself reflects the filters.
    }

    /**
     * Lists the movie's performances in the current time range (all upcoming ones when the range
     * has none, e.g. for a highlighted movie) and its trailer; picking one starts the booking or
     * the trailer.
     */
    private void showPerformances(Movie movie) {
        // With no bound layout there is no selected range, so TODAY is used, the same start value
        // the adapter has.
        List<Performance> performances = movie.getPerformancesInTimeRange(bound ? layout.getCurrentTimeRange() : TimeRange.TODAY);
        if (performances.isEmpty()) {
            // Fallback list: performances with a known start after now, earliest first; those
            // without a start are left out.
            performances = Stream.of(movie.getPerformances())
                    .filter(p -> p.getStart() != null && p.getStart().isAfter(Time.zonedDateTimeNow()))
                    .sorted(Performance.CHRONOLOGICAL)
                    .collect(Collectors.toList());
        }
        final String trailerUrl = movie.getTrailerUrl().orElse(null);
        if (performances.isEmpty() && trailerUrl == null) {
            LibraryUtil.shortToast(this, R.string.toast_errorcantbebooked);
            return;
        }
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern(getString(R.string.global_format_date_and_time));
        // One label per performance, in order, then the trailer last, so a label's index equals
        // its performance's index.
        final List<CharSequence> labels = new ArrayList<>(performances.size() + 1);
        for (Performance performance : performances) {
            final String time = formatter.format(performance.getStart());
            // Just the time when the theatre name is null, otherwise the time and the theatre
            // joined by a comma.
            labels.add(performance.getTheatreName() != null ? time + ", " + performance.getTheatreName() : time);
        }
        if (trailerUrl != null) labels.add(getString(R.string.tv_movie_action_trailer));
        final List<Performance> choices = performances;
        DialogsBase.newBuilder(requireContext())
                .title(movie.getTitle())
                .items(labels)
                .alwaysCallSingleChoiceCallback()
                .itemsCallbackSingleChoice(-1, (dialog, itemView, which, text) -> {
                    // A negative index means no item was chosen, and the dialog then stays open.
                    if (which >= 0) {
                        dialog.dismiss();
                        // Indexes below the performance count book that performance, and the next
                        // index is the trailer; with two performances and a trailer, 0 and 1 book
                        // and 2 plays it.
                        if (which < choices.size()) {
                            startActivity(new Intent(getContext(), BookingActivity.class)
                                    .putExtra("movie", movie)
                                    .putExtra("performance", choices.get(which)));
                        } else {
                            startActivity(new Intent(getContext(), TrailerActivity.class)
                                    .putExtra("trailer_url", trailerUrl)
                                    .putExtra("trailer_title", movie.getTitle()));
                        }
                    }
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .show();
    }
}
