/*
 * Runs the landscape phone form of the movie list: a horizontal RecyclerView of poster tiles, a
 * horizontal wheel of time ranges, pull-to-refresh, and loading and empty states. The bind method
 * must run first to wire views, adapters and listeners; unbind releases the views and empties the
 * shared icon cache. Turning the wheel sends the chosen TimeRange to both the presenter and the
 * list adapter, and each tile holder reads the current range through a supplied function. Holders
 * load posters asynchronously, show the title text while no poster is shown, and fill up to four
 * rule icons per movie, cached by movie id.
 */
package com.bravenix.pmkino3.views.main.movielist.impl;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.WheelHorizontalView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.balysv.materialripple.MaterialRippleLayout;
import com.battlelancer.seriesguide.widgets.EmptyViewSwipeRefreshLayout;
import com.bravenix.pmkino3.controllers.rules.CinemaRuleProvider;
import com.bravenix.pmkino3.functions.Func0;
import com.bravenix.pmkino3.interfaces.color.Colors;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.TimeRange;
import com.bravenix.pmkino3.models.rules.PattrIcon;
import com.bravenix.pmkino3.utils.Image;
import com.bravenix.pmkino3.utils.Views;
import com.bravenix.pmkino3.views.main.movielist.MovieListLayout;
import com.bravenix.pmkino3.views.main.movielist.MovieListScreen;
import com.bravenix.pmkino3.views.main.movielist.TimeRangeWheelAdapter;
import com.bravenix.ui.Rv;
import com.bravenix.ui.model.RvBaseHolder;

import de.drivein.android.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

@SuppressWarnings("unused")
public class PhoneLandscapeLayout extends MovieListLayout.Impl {

  /**
   * Static, so all holders and layout instances share it; it is keyed by movie id, filled lazily
   * in onBindItem and emptied in unbind.
   */
  @SuppressWarnings("unused")
  final static ArrayMap<Long, List<PattrIcon>> iconsCache = new ArrayMap<>(24);
  @BindView(R.id.rv_items) Rv rvMovies;
  @BindView(R.id.wheel_movies) WheelHorizontalView wheelView;
  @BindView(R.id.layout_empty_list) View emptyView;
  @BindView(R.id.swipe_layout) EmptyViewSwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.tv_empty_list) TextView tvEmptyList;
  @BindView(R.id.progress_bar) ProgressBar progressBar;

  private Unbinder unbinder;
  private TimeRangeWheelAdapter wheelAdapter;

  public PhoneLandscapeLayout(MovieListScreen movieListScreen) {
    super(movieListScreen);
  }

  /**
   * Selects the tapped wheel item, with animation.
   */
  void onWheelClicked(final AbstractWheel wheel, int currentItem) {
    wheel.setCurrentItem(currentItem, true);
  }

  /**
   * Indices for which the adapter holds no range give an empty Optional and are ignored.
   */
  void onWheelChanged(final AbstractWheel wheel, final int oldValue, final int newValue) {
    wheelAdapter.timeRangeAt(newValue)
        .ifPresent(this::handleWheelChanged);
  }

  /**
   * Horizontal and not reversed; protected so a subclass can supply another manager.
   */
  protected RecyclerView.LayoutManager createRvLayoutManager(Context context) {
    return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
  }

  /**
   * The presenter and the list adapter get the same range, so what is loaded and what the tiles
   * read stay in step with the wheel.
   */
  void handleWheelChanged(@NonNull final TimeRange timeRange) {
    screen.getPresenter().applyTimeRange(timeRange);
    screen.getRecyclerViewAdapter().setTimeRange(timeRange);
  }

  @Override
  public void bind(final View view) {
    // Must run before any other method: every bound field stays null until this call, and unbind
    // relies on the Unbinder it returns.
    unbinder = ButterKnife.bind(this, view);

    Resources res = screen.getResources();
    swipeRefreshLayout.setColorSchemeColors(res.getIntArray(R.array.progress_colors));
    // Both the list and the empty view accept the pull gesture, so a refresh still works when no
    // movies are shown.
    swipeRefreshLayout.setSwipeableChildren(R.id.rv_items, R.id.layout_empty_list);
    swipeRefreshLayout.setOnRefreshListener(() -> screen.getPresenter().requestMovies(true));
    // The trigger distance is half of the dimension resource; for example, 128 px becomes 64 px.
    swipeRefreshLayout.setDistanceToTriggerSync(res.getDimensionPixelSize(R.dimen.swiperefresh_distance) / 2);

    final Context context = view.getContext();
    rvMovies.setLayoutManager(createRvLayoutManager(context));
    rvMovies.setEmptyView(emptyView);
    rvMovies.setAdapter(screen.getRecyclerViewAdapter());
    ((SimpleItemAnimator) rvMovies.getItemAnimator()).setSupportsChangeAnimations(false);

    RecyclerView.ItemDecoration itemDecoration = Views.divider(context);
    // Views.divider may return null, and then no divider is added.
    if (itemDecoration != null) rvMovies.addItemDecoration(itemDecoration);

    wheelAdapter = new TimeRangeWheelAdapter(context);
    wheelView.setViewAdapter(wheelAdapter);
    wheelView.addClickingListener(this::onWheelClicked);
    wheelView.addChangingListener(this::onWheelChanged);
  }

  @Override
  public void unbind() {
    // A second call throws from the binding's Unbinder; emptying the cache makes icons be listed
    // again from the rule provider after the next bind.
    unbinder.unbind();
    iconsCache.clear();
  }

  @Override
  public void showLoading() {
    // While loading, the empty view is made transparent rather than gone, and the swipe spinner
    // stops because the progress bar shows progress instead.
    emptyView.setAlpha(0F);
    progressBar.setVisibility(View.VISIBLE);
    swipeRefreshLayout.setRefreshing(false);
  }

  @Override
  public void hideLoading() {
    emptyView.setAlpha(1F);
    progressBar.setVisibility(View.GONE);
  }

  @Override
  public TimeRange getCurrentTimeRange() {
    // Falls back to TODAY when the wheel's index has no range, for example before any items are
    // set.
    return wheelAdapter.timeRangeAt(wheelView.getCurrentItem()).orElse(TimeRange.TODAY);
  }

  @Override
  public void setCurrentTimeRange(TimeRange timeRange) {
    // A range that is not on the wheel selects index 0.
    wheelView.setCurrentItem(wheelAdapter.indexOfTimeRange(timeRange).orElse(0), true);
  }

  @Override
  public void onUnfilteredMoviesObtained(List<Movie> unfiltered) {
    List<TimeRange> timeRanges;
    int wheelItemCount;
    // With no movies, the wheel holds only TODAY and shows one visible item.
    if (unfiltered.isEmpty()) {
      timeRanges = Collections.singletonList(TimeRange.TODAY);
      wheelItemCount = 1;
    } else {
      // Ranges keep their TimeRange declaration order. A range stays if it is flagged to show when
      // empty, or if any movie has performances in it; for example, a range not flagged and empty
      // for every movie is dropped.
      timeRanges = Stream.of(TimeRange.values())
          .filter(range -> Stream.of(unfiltered)
                .map(movie -> movie.getPerformancesInTimeRange(range))
                .filter(list -> range.getShowIfEmpty() || !list.isEmpty())
                .findFirst()
                .isPresent())
          .collect(Collectors.toList());
      wheelItemCount = wheelView.getContext().getResources().getInteger(R.integer.movie_wheel_item_count);
    }
    wheelAdapter.setItems(timeRanges);
    wheelView.setVisibleItems(wheelItemCount);
  }

  @Override
  public void onNetworkConnectionAvailable() {
    // The empty-list text tells an empty result apart from a missing connection.
    tvEmptyList.setText(R.string.tv_list_movies_empty);
  }

  @Override
  public void onNetworkConnectionMissing() {
    tvEmptyList.setText(R.string.tv_no_connection);
  }

  @Override
  public RvBaseHolder<Movie> createViewHolder(LayoutInflater inflater, ViewGroup parent, Func0<TimeRange> timeRangeProvider) {
    // Each holder gets the screen's rule provider right after construction, so onBindItem can list
    // icons.
    PhoneLandscapeVH vh = new PhoneLandscapeVH(inflater, parent, timeRangeProvider);
    vh.initForPhoneLandscape(screen.getCinemaRuleProvider());
    return vh;
  }

  /**
   * Tile for one movie, inflated from list_movie_item, with the ripple layout as its click target.
   */
  static class PhoneLandscapeVH extends RvBaseHolder<Movie> {
    private final Func0<TimeRange> timeRangeProvider;

    @BindView(R.id.layout_ripple) MaterialRippleLayout layoutRipple;
    @BindView(R.id.iv_poster) ImageView ivPoster;
    @BindView(R.id.tv_comingsoon_plate) TextView tvComingSoonPlate;
    @BindView(R.id.tv_noposter_title) TextView tvNoPosterTitle;

    @Nullable @BindView(R.id.layout_icons) LinearLayout layoutIcons;
    @Nullable @BindViews({R.id.iv_icon_1, R.id.iv_icon_2, R.id.iv_icon_3, R.id.iv_icon_4}) ImageView[] iconViews;

    /**
     * Held weakly; icons are skipped when it was never set or has been collected.
     */
    private WeakReference<CinemaRuleProvider> ruleProvider;

    /**
     * Starts as an empty disposable so that reset can dispose it before any color extraction has
     * run.
     */
    private Disposable colorfulDisposable = Disposables.empty();

    protected PhoneLandscapeVH(LayoutInflater inflater, ViewGroup parent, Func0<TimeRange> timeRangeProvider) {
      super(inflater, parent, R.layout.list_movie_item);
      this.timeRangeProvider = timeRangeProvider;
      layoutRipple.setOnClickListener(this);
    }

    void initForPhoneLandscape(CinemaRuleProvider ruleProvider) {
      this.ruleProvider = new WeakReference<>(ruleProvider);

      Views.doOnceBeforeDraw(itemView, () -> {
        // Once the tile is measured, and before its first draw, the width is set from the height;
        // for example, a 565 px tall tile becomes 400 px wide.
        final int newWidth = (int) (itemView.getMeasuredHeight() / 1.4125);
        itemView.getLayoutParams().width = newWidth;
        itemView.requestLayout();
      });
    }


    /**
     * Disposes any pending color extraction for the previous movie, so its result cannot reach
     * this rebound holder.
     */
    protected void reset() {
      colorfulDisposable.dispose();
    }

    /**
     * Reads the range at call time, so it follows wheel changes without a rebind.
     */
    protected final TimeRange timeRange() {
      return timeRangeProvider.call();
    }

    @Override protected void onBindItem(@NonNull final Movie movie) {

      reset();

      Optional<String> posterUrl = movie.getPosterUrl();
      if (posterUrl.isPresent()) {
        // Clears the old image so a recycled tile does not show the previous movie's poster while
        // the new one loads.
        ivPoster.setImageResource(android.R.color.transparent);
        // The title shows when loading starts and gives way to the poster on success; a second
        // success step starts dominant-color extraction.
        Image.load(posterUrl.get())
            .doOnStart((u, v) -> hidePoster(movie))
            .doOnSuccess((u, v, b) -> showPoster(movie))
            .doOnSuccess((u, v, b) -> {
              // Extraction runs on the io scheduler and delivers on the main thread, with errors
              // logged; it is kept so the next reset disposes it.
              colorfulDisposable = Image.makeColorful(u, v, b)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(this::onDominantColorsObtained, Timber::e);
            })
            .into(ivPoster);
      } else {
        hidePoster(movie);
      }

      // Icons are handled only when the layout has an icon row and the rule provider is still
      // reachable.
      if (layoutIcons != null && ruleProvider != null && ruleProvider.get() != null) {
        boolean iconsFound = false;

        Iterator<PattrIcon> iconIterator;
        long key = movie.getId();
        // On a cache hit the provider is not asked again; on a miss its list is stored, so each
        // movie id is listed once until unbind clears the cache.
        List<PattrIcon> icons = iconsCache.get(key);

        if (icons != null) {
          iconIterator = icons.iterator();
        } else {
          List<PattrIcon> pattrIcons = ruleProvider.get().listIcons(movie);
          iconsCache.put(key, pattrIcons);
          iconIterator = pattrIcons.iterator();
        }

        // Icons fill the views in order, and icons beyond the view count are ignored; for example,
        // two icons over four views show views 1 and 2 and hide views 3 and 4.
        if (iconIterator.hasNext()) {
          if (iconViews != null) {
            for (ImageView iconView : iconViews) {
              PattrIcon icon = iconIterator.hasNext() ? iconIterator.next() : null;
              if (iconView != null) {
                boolean visible = icon != null;
                if (visible) iconView.setImageResource(icon.getIcon());
                Views.setVisibleOrGoneIf(iconView, visible);
              }
            }
          }
          iconsFound = true;
        }
        // The row's visibility depends only on whether the movie has any icons.
        layoutIcons.setVisibility(iconsFound ? View.VISIBLE : View.GONE);
      }
    }

    /**
     * The title stands in for the poster while the image view is gone.
     */
    private void hidePoster(@NonNull Movie movie) {
      tvNoPosterTitle.setText(movie.getTitle());
      tvNoPosterTitle.setVisibility(View.VISIBLE);
      ivPoster.setVisibility(View.GONE);
    }

    private void showPoster(@NonNull Movie movie) {
      // Made INVISIBLE rather than GONE, so the title still takes its space in the layout.
      tvNoPosterTitle.setVisibility(View.INVISIBLE);
      ivPoster.setVisibility(View.VISIBLE);
    }

    /**
     * Empty hook for subclasses; it receives the colors extracted after a poster loads, on the
     * main thread.
     */
    protected void onDominantColorsObtained(Colors colors) {}
  }
}
