/*
 * Drives a movie list screen: loads movies through the API manager, keeps the unfiltered list in
 * memory, and filters and sorts it by time range, performance attributes, genres and title text
 * before the attached view gets the result. Every filter change stores the new filter state and
 * calls doRequestMoviesAndAlso, which reuses a pending request or builds one with
 * createMovieRequest, then runs a caller-specific follow-up such as suggesting another time range
 * when nothing matches. Filters are written to SavedState in onSave and read back in onCreate. A
 * SwitchCinemas subscription lives from onAttached to onDetached, while movie and filter-editor
 * subscriptions last until onDestroy. onCreateComponent injects the managers that every request
 * uses.
 */
package com.bravenix.pmkino3.views.main.movielist;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.event.EventStream;
import com.bravenix.pmkino3.controllers.feature.FeatureManager;
import com.bravenix.pmkino3.controllers.network.NetworkManager;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.models.Genre;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.PerformanceAttr;
import com.bravenix.pmkino3.models.TimeRange;
import com.bravenix.pmkino3.models.Tuple;
import com.bravenix.pmkino3.models.api.CacheControl;
import com.bravenix.pmkino3.models.event.MoviesObtained;
import com.bravenix.pmkino3.models.event.SwitchCinemas;
import com.bravenix.pmkino3.models.mvp.AppPresenter;
import com.bravenix.pmkino3.models.mvp.SavedState;
import com.bravenix.pmkino3.utils.KinoUtil;
import com.bravenix.pmkino3.utils.MovieFilters;
import com.bravenix.util.PMUtil;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.threeten.bp.LocalDate;

import timber.log.Timber;

public final class MovieListPresenter extends AppPresenter<MovieListMvp.View>
        implements MovieListMvp.Presenter {
/*----- Static ------------------------------------------------------------------------------*/
	/** Fallback for movies without a starting date. */
	private static final LocalDate MIN_DATE = LocalDate.parse("1970-01-01");
	/**
	 * Used for the coming-soon range; an undated movie falls back to 1970-01-01, so it sorts
	 * before one that starts next month.
	 */
	private static final Comparator<Movie> BY_STARTING_DATE = (movieL, movieR) -> {
		LocalDate dateL = movieL.getStartingDate().orElse(MIN_DATE);
		LocalDate dateR = movieR.getStartingDate().orElse(MIN_DATE);
		return dateL.compareTo(dateR);
	};

/*----- Injected ----------------------------------------------------------------------------*/
	@Inject ApiManager     apiManager;
	@Inject EventStream    eventStream;
	@Inject FeatureManager featureManager;
	@Inject NetworkManager networkManager;

/*----- State -------------------------------------------------------------------------------*/
	private          List<Movie>           unfilteredMovies    = Collections.emptyList();
	/**
	 * Movie id to select once, after the next filtered list arrives; onMoviesObtained consumes it,
	 * and a cinema switch drops it.
	 */
	private          Optional<Long>        highlightMovieOnce  = Optional.empty();
	private          TimeRange             timeFilter          = TimeRange.TODAY;
	private          ArrayList<PerformanceAttr> attrs	       = new ArrayList<>(8);
	private          ArrayList<Genre>      genres              = new ArrayList<>(8);
	private          String                textFilter          = "";
	private          CompositeDisposable   otherSubscriptions  = new CompositeDisposable();
	private          Disposable            cinemaSwitchedSubscription = Disposables.empty();
	/**
	 * The first requestMovies result always sends the unfiltered list to the view, even when the
	 * list is reported unchanged; onDestroy resets it.
	 */
	private          boolean               viewWasSetup        = false;
	/**
	 * Holds the request still in flight. Later calls subscribe to this same Maybe, so they get the
	 * cache mode and filters captured when it was built. It is cleared when it succeeds or fails.
	 */
	private final    AtomicReference<Maybe<MovieResult>> currentMovieRequest
			= new AtomicReference<>();

/*----- Lifecycle ---------------------------------------------------------------------------*/
	@Override
	public void onCreate(SavedState savedState) {
		super.onCreate(savedState);
		if(savedState != null) {
			// Restore state
			TimeRange timeFilterState = savedState.getSerializable("time-filter", null);
			// The TODAY default is kept unless a value was saved.
			if(timeFilterState != null) timeFilter = timeFilterState;
			ArrayList<Movie> moviesState = savedState.getParcelableArrayList("items", null);
			if(moviesState != null) unfilteredMovies = moviesState;
			attrs =
					savedState.getParcelableArrayList("attr-filter", new ArrayList<>());
			genres = savedState.getSerializable("genr-filter", new ArrayList<>());
			textFilter = savedState.getString("text-filter", "");
		}
	}

	@Override
	public void onAttached(MovieListMvp.View presentedView) {
		super.onAttached(presentedView);
		presentedView.hideLoading();
		// A new subscription is made on each attach and disposed in onDetached, so switch events
		// reach only the view attached at that time.
		cinemaSwitchedSubscription = eventStream.only(SwitchCinemas.class)
				.subscribe(cinemas -> {
							Timber.d("SwitchCinema: view=" + presentedView);
							highlightMovieOnce = Optional.empty();
							if (presentedView != null) presentedView.onCinemaSwitched();
						},
						Timber::e);
	}

	@Override
	public void onDetached() {
		super.onDetached();
		// Only the cinema-switch subscription ends here; movie and filter-editor subscriptions in
		// otherSubscriptions continue until onDestroy.
		cinemaSwitchedSubscription.dispose();
	}

	@Override public void onSave(SavedState savedState) {
		super.onSave(savedState);
		savedState.putSerializable("time-filter",     timeFilter);
		savedState.putParcelableArrayList("attr-filter", attrs);
		savedState.putSerializable("genr-filter",     genres);
		savedState.putString("text-filter",       textFilter);
	}

	@Override public void onCreateComponent(AppComponent appComponent) {
		super.onCreateComponent(appComponent);
		appComponent.inject(this);
	}

	@Override public void onDestroy() {
		super.onDestroy();
		otherSubscriptions.dispose();
		viewWasSetup = false;
	}

/*----- Input outside Activity scope --------------------------------------------------------*/
	@Override
	public void requestSetup(long highlightMovieId, boolean clearFilters) {
		// An id of zero or below leaves any pending highlight unchanged.
		if(highlightMovieId > 0) highlightMovieOnce = Optional.of(highlightMovieId);
		if(clearFilters) {
			unfilteredMovies.clear();
			attrs.clear();
			genres.clear();
			timeFilter = TimeRange.TODAY;
			textFilter = "";
		}
		// With filters present this passes show=false to onFiltersApplied; with none, the view
		// gets onNoFiltersApplied.
		showOrHideFilters(false);
		getView().onTextFilterApplied(textFilter);
		getView().switchToTimeRange(timeFilter);

		if(featureManager.canDisplayMovieFilters())
			getView().showMovieFilters();
		else
			getView().hideMovieFilters();
	}

	@Override
	public void requestMovies(boolean forceNetwork) {
		doRequestMoviesAndAlso(forceNetwork, movieResult -> {
			// Other listeners get the whole unfiltered list, not the filtered one, on every
			// successful result.
			eventStream.emit(new MoviesObtained(unfilteredMovies));
			if(movieResult.getChangedList() || !viewWasSetup) {
				viewWasSetup = true;
				getView().onUnfilteredMoviesObtained(unfilteredMovies);
			}
			if(movieResult.getNetworkError())
				getView().onNetworkConnectionRequired();

			// The return value is ignored here, so the filter bar is not updated after a range
			// switch.
			switchTimeRangeIfEmpty(movieResult.getItems());
		});
	}

/*----- Input from Activity -----------------------------------------------------------------*/
	@Override
	public void applyTimeRange(TimeRange timeRange) {
		timeFilter = timeRange;
		// No follow-up runs, so an empty result in the new range does not suggest another range.
		doRequestMovies(false);
	}

	@Override public void setAttributeFilters(PerformanceAttr[] attrsArray) {
		// Handle "no filters" edge case
		if(attrsArray == null || (attrsArray.length == 1 && attrsArray[0].equals(PerformanceAttr.NONE))) {
			attrs.clear();
		} else {
			attrs = new ArrayList<>(attrsArray.length);
			Collections.addAll(attrs, attrsArray);
		}
		// show is true only when switchTimeRangeIfEmpty found another range with matches.
		doRequestMoviesAndAlso(false, movieResult ->
				showOrHideFilters(switchTimeRangeIfEmpty(movieResult.getItems())));
	}

	@Override
	public void applyFilters(Collection<PerformanceAttr> attributes, Collection<Genre> genreList) {
		// Handle "no filters" edge case
		if(attributes == null ||
			(attributes.size() == 1 && attributes.iterator().next().equals(PerformanceAttr.NONE))) {
			attrs.clear();
		} else {
			attrs = new ArrayList<>(attributes);
		}
		// A null or empty genre collection clears the genre filter.
		if(genreList == null || genreList.isEmpty()) {
			genres.clear();
		} else {
			genres = new ArrayList<>(genreList);
		}
		doRequestMoviesAndAlso(false, movieResult ->
				showOrHideFilters(switchTimeRangeIfEmpty(movieResult.getItems())));
	}

	@Override
	public void setTextFilter(CharSequence textFilter) {
		this.textFilter = textFilter.toString();
		// Only the empty-result range check runs; the filter bar is not refreshed for text
		// changes.
		doRequestMoviesAndAlso(false, movieResult ->
				switchTimeRangeIfEmpty(movieResult.getItems()));
	}

	@Override
	public void clearAllFilters() {
		attrs.clear();
		genres.clear();
		textFilter = "";
		doRequestMoviesAndAlso(false, movieResult ->
				showOrHideFilters(false));
	}

	@Override public void requestEditFilters() {
		Single<List<Genre>> genresSingle =
				Single.defer(() -> Single.just(KinoUtil.getGenresFromMovies(unfilteredMovies)));
		Single<Map<PerformanceAttr, List<Movie>>> attributesSingle =
				Single.defer(() -> Single.just(KinoUtil.getAttributesFromMovies(unfilteredMovies)));

		// Single.defer means both lists are computed from unfilteredMovies at subscription, not
		// when this method is called; the pair is delivered through asyncSingle.
		otherSubscriptions.add(Single.zip(genresSingle, attributesSingle, Tuple::create)
				.compose(asyncSingle())
				.subscribe(
						initialState -> {
							// Available attributes are the keys of the attribute-to-movies map;
							// the current selections go out as read-only views of the live attrs
							// and genres lists.
							FilterState filterState = new FilterState(
									initialState.first,
									Collections.unmodifiableList(PMUtil.setToList(initialState.second.keySet())),
									Collections.unmodifiableList(genres),
									Collections.unmodifiableList(attrs));
							getView().showEditFiltersWithInitialState(filterState);
						},
						error -> Timber.w(error, "get genres error")));
	}

/*----- Implementation ----------------------------------------------------------------------*/
	private void onMoviesObtained(List<Movie> filteredMovies) {
		getView().onFilteredMoviesObtained(filteredMovies);
		if(highlightMovieOnce.isPresent()) {
			long highlightId = highlightMovieOnce.get();
			highlightMovieOnce = Optional.empty();

			// The highlighted id is looked up in the unfiltered list, so the movie is selected
			// even if the current filters hide it; only the first match is used, and the id is
			// consumed even when nothing matches.
			List<Movie> matchingMovies = Stream.of(unfilteredMovies)
					.filter(movie -> movie.getId() == highlightId)
					.collect(Collectors.toList());
			if(!matchingMovies.isEmpty())
				getView().selectMovie(matchingMovies.iterator().next());
		}
	}

	private void onMoviesError(Throwable throwable) {
		// Errors that arrive after the view is detached are dropped.
		if(!isViewAttached()) return;

		// A host that cannot be resolved counts as being offline, not as a load error.
		if(throwable instanceof UnknownHostException) {
			getView().onNetworkConnectionRequired();
		} else {
			getView().onMoviesError(throwable);
		}
	}

	private void doRequestMovies(boolean forceNetwork) {
		doRequestMoviesAndAlso(forceNetwork, null);
	}

	private void doRequestMoviesAndAlso(boolean forceNetwork, Action1<MovieResult> alsoThen) {
		// While a request is pending, a new call subscribes to it, with the forceNetwork value,
		// cache mode and filters captured when it was built; a filter change made during a load
		// does not affect that result.
		Maybe<MovieResult> movieRequest = currentMovieRequest.get();
		if(movieRequest == null) {
			movieRequest = createMovieRequest(forceNetwork);
			currentMovieRequest.set(movieRequest);
		}
		otherSubscriptions.add(movieRequest.subscribe(
				movieResult -> {
					onMoviesObtained(movieResult.getItems());
					if(alsoThen != null) alsoThen.call(movieResult);
				},
				this::onMoviesError));
	}

	private Maybe<MovieResult> createMovieRequest(boolean forceNetwork) {

		CacheControl cacheControl;
		// A forced refresh goes to the network; an empty in-memory list with a connection uses
		// DEFAULT; otherwise FORCE_CACHE. For example, changing the time range with 20 movies
		// loaded uses FORCE_CACHE, and the movies come from memory.
		if(forceNetwork) {
			cacheControl = CacheControl.FORCE_NETWORK;
		} else if(unfilteredMovies.isEmpty() && networkManager.isConnected()) {
			cacheControl = CacheControl.DEFAULT;
		} else {
			cacheControl = CacheControl.FORCE_CACHE;
		}
		// Reuse the movies already in memory instead of reading the cache again
		Single<List<Movie>> movies = cacheControl == CacheControl.FORCE_CACHE &&
				!unfilteredMovies.isEmpty()
				? Single.just(unfilteredMovies)
				: apiManager.getMovies(cacheControl);

		// The filters are captured now: current time range, attributes, lowercased text and
		// genres.
		MovieFilters movieFilters = MovieFilters.newBuilder()
				.withPerformancesInTimeRange(timeFilter)
				.withPerformanceAttributes(attrs)
				.withMovieTitleContaining(textFilter.toLowerCase())
				.withGenreIn(genres)
				.build();

		// Per-request flags set inside the stream lambdas and read by the final map.
		AtomicBoolean listChanged = new AtomicBoolean(false);
		// A network error reaches the view only when the refresh was forced or no movies are in
		// memory; otherwise the cache fallback is silent.
		AtomicBoolean networkError = new AtomicBoolean(false);

		Single<List<Movie>> filteredMovies = movies
				.onErrorResumeNext(e -> {
					if (e instanceof UnknownHostException) {
						networkError.set(true);
						return apiManager.getMovies(CacheControl.FORCE_CACHE);
					} else {
						return Single.error(e);
					}
				})
				.onErrorResumeNext(e -> {
					if(e instanceof UnknownHostException) {
						return Single.just(Collections.emptyList());
					} else {
						return Single.error(e);
					}
				})
				.map(loadedMovies -> {
					// After a network error the in-memory list is kept as it is; otherwise a first
					// load or a differing list replaces it and sets listChanged, and an empty list
					// loaded over an empty one still counts as changed.
					if(!networkError.get() && (unfilteredMovies.isEmpty()
							|| !unfilteredMovies.equals(loadedMovies))) {
						listChanged.set(true);
						unfilteredMovies = loadedMovies;
					}
					return unfilteredMovies;
				})
				.flatMapObservable(Observable::fromIterable)
				.filter(movieFilters::match)
				.toSortedList(timeFilter == TimeRange.COMING_SOON
						? BY_STARTING_DATE
						: Movie.BY_ORDER_INDEX)
				.compose(asyncSingle())
				.doOnEvent((l, e) -> currentMovieRequest.set(null));

		// If we're getting a forced cache copy, don't show the loading icon
		return (cacheControl != CacheControl.FORCE_CACHE
				? filteredMovies.compose(handleLoadingSingle())
				: filteredMovies)
				.toMaybe()
				.compose(ifViewAttached())
				.map(matchingMovies ->
				new MovieResult(matchingMovies, networkError.get() &&
						(forceNetwork || unfilteredMovies.isEmpty()),
						listChanged.get()));
	}

	/**
	 * Returns true when some time range would show movies under the current attributes, genres and
	 * text; the candidates are checked in TimeRange.values() order, and the first one with a match
	 * is sent to the view.
	 */
	private boolean switchTimeRangeIfEmpty(List<Movie> filteredMovies) {
		boolean switched = false;
		if(filteredMovies.isEmpty()) {
			// perhaps movies exist outside selected TimeRange
			List<Movie> itemsNotFilteredByTime
					= KinoUtil.filterMoviesByAttributes(unfilteredMovies, attrs);
			TimeRange matchingTimeRange = null;
			for(TimeRange timeRange : TimeRange.values()) {
				MovieFilters timeless = MovieFilters.newBuilder()
						.withPerformanceAttributes(attrs)
						.withGenreIn(genres)
						.withMovieTitleContaining(textFilter)
						.withPerformancesInTimeRange(timeRange)
						.build();
				boolean timeRangeMatch = false;
				// One matching movie is enough to choose a range.
				for(Movie movie : itemsNotFilteredByTime) {
					if(timeless.match(movie)) {
						timeRangeMatch = true;
						break;
					}
				}
				if(timeRangeMatch) {
					matchingTimeRange = timeRange;
					break;
				}
			}
			if(matchingTimeRange != null) {
				switched = true;
			}
			// Only the view is told; timeFilter is not changed here.
			if(switched) getView().switchToTimeRange(matchingTimeRange);
		}
		return switched;
	}

	private void showOrHideFilters(boolean show) {
		// The view gets read-only views of the live lists, so later changes to them show through.
		if(attrs.isEmpty() && genres.isEmpty()) {
			getView().onNoFiltersApplied();
		} else {
			getView().onFiltersApplied(show, Collections.unmodifiableList(attrs),
					Collections.unmodifiableList(genres));
		}
	}
}
