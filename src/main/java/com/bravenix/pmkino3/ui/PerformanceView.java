/*
 * Shows a movie's upcoming performances as tokens, in groups that each have a header and a flow
 * layout of time or date tokens. setMovie and setTimeRange set the input. update(), which also
 * runs whenever the view's height changes, asks computeGroups for (header, performances, limit)
 * triples and fills them in order. Token and group holders from the previous update are reused
 * first through shared iterators, then taken from small weak-reference pools, and only then
 * inflated; holders left over are pooled and detached. A posted pass then splits the height evenly
 * between the group views.
 */
package com.bravenix.pmkino3.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.controllers.rules.CinemaRuleProvider;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.TimeRange;
import com.bravenix.pmkino3.models.TimeRangeName;
import com.bravenix.pmkino3.models.Tuple3;
import com.bravenix.pmkino3.models.rules.PattrIcon;
import com.bravenix.pmkino3.utils.KinoUtil;
import com.bravenix.pmkino3.utils.Strings;
import com.bravenix.pmkino3.utils.Time;
import com.bravenix.pmkino3.utils.Views;

import de.drivein.android.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

import javax.inject.Inject;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Height drives the layout: each group view gets an equal share of the last height reported to
 * onSizeChanged.
 */
@SuppressLint("InflateParams") public class PerformanceView extends LinearLayout {
    /**
     * Supplies per-performance icons. It is injected in init through the App's dagger component,
     * so it stays null in edit mode.
     */
    @Inject CinemaRuleProvider cinemaRuleProvider;

    /**
     * These texts are static and are filled only by the first instance to run init, so every later
     * instance uses the strings resolved from that first context.
     */
    private static String TEXT_HEADER_GROUP_TODAY;
    private static String TEXT_HEADER_GROUP_TOMORROW;
    private static String TEXT_HEADER_GROUP_WEEK;
    private static String TEXT_MORE_TOKEN_FORMAT;

    /**
     * Token limits per group: the larger one applies to TODAY and TOMORROW, which show times, and
     * the smaller one to every other range, including null.
     */
    private static int MAX_ITEMS_PER_GROUP_JUST_DATE = 6;
    private static int MAX_ITEMS_PER_GROUP_TIME = 11;

    private int textColor = Integer.MIN_VALUE;

    private Movie movie;

    private TimeRange range;
    /**
     * Set by setTimeRange. update uses it as the slot where the more token replaces further
     * performances.
     */
    private int itemsPerGroup;
    /**
     * The last height seen in onSizeChanged; it is zero until the first size pass.
     */
    private int height;

    private DateTimeFormatter headerFormatDate;
    private DateTimeFormatter headerFormatDay;
    private DateTimeFormatter headerFormatDayWithDate;
    private DateTimeFormatter timeFormatter;

    /**
     * These walk the holders attached by the previous update and are only meaningful during
     * update(). Each getTokenView or getGroupView call advances them, so the holders still
     * unconsumed at the end are the ones recycled.
     */
    private Iterator<TokenViewHolder> tokenIterator;
    private Iterator<GroupViewHolder> groupIterator;

    /**
     * Bounded pools of detached holders: offer() drops a holder once a pool is full (10 tokens, 1
     * group). Weak references let the garbage collector reclaim pooled views.
     */
    private final ArrayBlockingQueue<WeakReference<TokenViewHolder>> tokenCache = new ArrayBlockingQueue<>(10);
    private final ArrayBlockingQueue<WeakReference<GroupViewHolder>> groupCache = new ArrayBlockingQueue<>(1);

    /**
     * Holders currently attached to the view tree, in the order the last update used them. update
     * replaces both lists.
     */
    private List<TokenViewHolder> addedTokens =
            new ArrayList<>(Math.max(MAX_ITEMS_PER_GROUP_TIME, MAX_ITEMS_PER_GROUP_JUST_DATE));

    private List<GroupViewHolder> addedGroups = new ArrayList<>(1);

    /**
     * Instantiate Performances for view
     */
    public PerformanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * In edit mode, injection, string and formatter loading, and the view flags are all skipped.
     */
    private void init() {
        if (isInEditMode()) return;
        Context context = getContext();
        App.daggerComponent(context).inject(this);

        // Load strings and date formats
        Resources res = getResources();

        // reset range
        this.range = null;

        if (TEXT_HEADER_GROUP_TODAY == null) {
            TEXT_HEADER_GROUP_TODAY = TimeRangeName.of(context, TimeRange.TODAY);
            TEXT_HEADER_GROUP_TOMORROW = TimeRangeName.of(context, TimeRange.TOMORROW);
            TEXT_HEADER_GROUP_WEEK = res.getString(R.string.tv_performance_general);
            TEXT_MORE_TOKEN_FORMAT = res.getString(R.string.tv_performance_moretoken);
        }

        // The day and day-with-date formatters use the app's default locale, while the date-only
        // and time-only formatters use the system default locale.
        headerFormatDay = DateTimeFormatter.ofPattern(
                res.getString(R.string.global_format_day_name),
                KinoUtil.defaultLocale());
        headerFormatDayWithDate = DateTimeFormatter.ofPattern(
                res.getString(R.string.global_format_day_with_date),
                KinoUtil.defaultLocale());
        headerFormatDate = DateTimeFormatter.ofPattern(
                res.getString(R.string.global_format_date_only));
        timeFormatter = DateTimeFormatter.ofPattern(
                res.getString(R.string.global_format_time_only));

        setWillNotDraw(false);
        setFocusable(false);
        setEnabled(false);
        setClickable(false);
        setOrientation(VERTICAL);
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
    }

    /**
     * A null range also selects the smaller limit, and computeGroups then shows only the first
     * upcoming day.
     */
    public void setTimeRange(TimeRange range) {
        this.range = range;

        if (range == TimeRange.TODAY || range == TimeRange.TOMORROW) {
            this.itemsPerGroup = MAX_ITEMS_PER_GROUP_TIME;
        } else {
            this.itemsPerGroup = MAX_ITEMS_PER_GROUP_JUST_DATE;
        }
    }

    /**
     * Only a real height change triggers update(), so repeated layout passes at the same height do
     * not rebuild the tokens.
     */
    @Override protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        if (h != height) {
            height = h;
            update();
        }
    }

    public void update() {
        // Without a movie the existing child views are left as they are.
        if (movie == null) {
            return;
        }

        // Not measured yet, request a layout pass
        if (height == 0) {
            requestLayout();
            invalidate();
        }

        // The update still runs when height is zero, which gives each group zero height. The later
        // onSizeChanged call with a real height runs update again.
        Vector<Tuple3<String, List<Performance>, Boolean>> groups = computeGroups();
        final int numGroups = groups.size();
        // These start at the first holder of the previous pass, so reuse follows the same order as
        // before.
        tokenIterator = addedTokens.iterator();
        groupIterator = addedGroups.iterator();

        List<TokenViewHolder> tokens = new ArrayList<>(
                Math.max(MAX_ITEMS_PER_GROUP_TIME, MAX_ITEMS_PER_GROUP_JUST_DATE));

        List<GroupViewHolder> groupV = new ArrayList<>(1);

        final LayoutInflater inflater = LayoutInflater.from(getContext());

        for (Tuple3<String, List<Performance>, Boolean> group : groups) {

            Pair<GroupViewHolder, Boolean> groupP = getGroupView(inflater, groupV);
            GroupViewHolder holder = groupP.first;
            View groupView = holder.container;
            boolean old = groupP.second;

            // computeGroups returns at most one group, so that group normally gets the whole
            // height. With no groups the loop body never runs, so this division never sees zero.
            int height = this.height / numGroups;
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, height);

            // A reused group view is already a child of this view and only gets new params. A new
            // or pooled one is added.
            if (!old) {
                addView(groupView, params);
            } else {
                groupView.setLayoutParams(params);
            }

            // The token layout inside the group gets the same height as the group.
            holder.tokens.getLayoutParams().height = height;

            String header = group.first;
            List<Performance> performances = group.second;
            boolean limit = group.third;


            int numPerfGroup = performances.size();

            holder.header.setText(header);

            for (int i = 0; i < numPerfGroup; i++) {
                Performance performance = performances.get(i);
                // missing counts this performance and all later ones. With a limit of 11 and 15
                // performances, i = 10 gives missing 5, so the eleventh slot becomes a more token
                // for 5. With exactly 11 performances, missing is 1 at i = 10, so the last one is
                // shown instead. Past performances skipped below still use up slots before the
                // cut.
                int missing = numPerfGroup - i;
                if (limit && (i + 1) == itemsPerGroup && missing > 1) {
                    addMoreToken(holder.tokens, inflater, missing, tokens);
                    break;
                }

                // ignore Performances in the past
                if (performance.getStart().isBefore(Time.zonedDateTimeNow())) {
                    continue;
                }

                addPerformanceToken(holder.tokens, inflater, performance, tokens);
            }
        }

        // recycling

        while (groupIterator.hasNext()) {
            // Group holders not reused in this pass go to the pool and leave this view.
            GroupViewHolder holder = groupIterator.next();
            groupCache.offer(new WeakReference<>(holder));
            removeView(holder.container);
        }

        while (tokenIterator.hasNext()) {
            TokenViewHolder holder = tokenIterator.next();
            tokenCache.offer(new WeakReference<>(holder));
            // A leftover token may sit in any group's token layout, so it is removed from its own
            // parent rather than from this view.
            ViewGroup container = ((ViewGroup) holder.container.getParent());
            container.removeView(holder.container);
        }

        // remember the views now in use
        addedGroups = groupV;
        addedTokens = tokens;

        setTextColor(this.textColor);

        // Posted so it runs after the current layout work. With more than one group, it gives each
        // child an equal share of the measured height, then asks for a new layout.
        post(() -> {
            if (numGroups > 1) {
                int height = getHeight();
                int numChildren = getChildCount();
                for (int i = 0; i < numChildren; i++) {
                    View child = getChildAt(i);
                    LayoutParams params = (LayoutParams) child.getLayoutParams();
                    params.height = height / numChildren;
                }
            }

            requestLayout();
            postInvalidate();
        });
    }

    /**
     * Builds (header, performances, limit) triples, and every branch sets the limit flag to true.
     * A range value outside the branches below yields no group.
     */
    private Vector<Tuple3<String, List<Performance>, Boolean>> computeGroups() {
        Vector<Tuple3<String, List<Performance>, Boolean>> groups = new Vector<>(1);

        // With no range, only the first date from today on gets a group. The numGroups < 1 check
        // ends the loop after that date.
        if (range == null) {
            List<LocalDate> allPerformances = movie.getPerformanceDates();
            Iterator<LocalDate> iPerf = allPerformances.iterator();
            LocalDate today = Time.localDateNow();

            String groupHeader;
            int numGroups = 0;
            while (iPerf.hasNext() && numGroups < 1) {
                LocalDate day = iPerf.next();
                if (day.isBefore(today)) {
                    // ignore outdated performances
                    continue;
                }
                // Today and tomorrow get their name plus the date. Since range is null in this
                // branch, later dates get the day-with-date format.
                if (day.isEqual(today)) {
                    groupHeader = TEXT_HEADER_GROUP_TODAY + ", " + headerFormatDate.format(day);
                } else if (day.isEqual(today.plusDays(1))) {
                    groupHeader = TEXT_HEADER_GROUP_TOMORROW + ", " + headerFormatDate.format(day);
                } else if (range == TimeRange.THIS_WEEK || range == TimeRange.NEXT_WEEK
                        || range == TimeRange.COMING_SOON) {
                    groupHeader = headerFormatDay.format(day);
                } else {
                    groupHeader = headerFormatDayWithDate.format(day);
                }

                List<Performance> performances = movie.getPerformancesOnDate(day);
                groups.add(Tuple3.create(groupHeader, performances, true));
                numGroups++;
            }
        } else if (range == TimeRange.THIS_WEEK || range == TimeRange.NEXT_WEEK
                || range == TimeRange.COMING_SOON) {
            List<LocalDate> allPerformances = movie.getPerformanceDates();
            Iterator<LocalDate> iPerf = allPerformances.iterator();

            // The first date shown is today shifted by the range's offset; earlier dates are
            // skipped.
            LocalDate weekStart = Time.localDateNow().plusDays(range.getOffset());
            String groupHeader = TEXT_HEADER_GROUP_WEEK;

            List<Performance> perf = new ArrayList<>(allPerformances.size());
            while (iPerf.hasNext() && itemsPerGroup > 0) {
                LocalDate day = iPerf.next();
                if (day.isBefore(weekStart)) {
                    // ignore outdated entries
                    continue;
                }

                List<Performance> performances = movie.getPerformancesOnDate(day);
                // Week ranges show one token per date: the first performance of that day that has
                // not started yet, since update() skips past ones.
                for (Performance performance : performances) {
                    if (!performance.getStart().isBefore(Time.zonedDateTimeNow())) {
                        perf.add(performance);
                        break;
                    }
                }
            }

            // Dates with no upcoming performance add nothing. update caps this list at the week
            // limit of 6, so 8 dates give five date tokens and a more token for 3.
            groups.add(Tuple3.create(groupHeader, perf, true));
        } else if (range == TimeRange.TODAY) {
            // Today and tomorrow each give one group with every performance on that date, and
            // update skips the ones that have already started.
            LocalDate day = Time.localDateNow();
            String groupHeader = TEXT_HEADER_GROUP_TODAY + ", " + headerFormatDate.format(day);
            List<Performance> performances = movie.getPerformancesOnDate(day);
            groups.add(Tuple3.create(groupHeader, performances, true));
        } else if (range == TimeRange.TOMORROW) {
            LocalDate day = Time.localDateNow().plusDays(1);
            String groupHeader = TEXT_HEADER_GROUP_TOMORROW + ", " + headerFormatDate.format(day);
            List<Performance> performances = movie.getPerformancesOnDate(day);
            groups.add(Tuple3.create(groupHeader, performances, true));
        }

        return groups;
    }

    /**
     * Week ranges label the token with the start's day and date and hide every icon. Other ranges
     * label it with the start time.
     */
    private void addPerformanceToken(PredicateLayout container, LayoutInflater inflater,
                                     Performance performance, List<TokenViewHolder> tokens) {
        Pair<TokenViewHolder, Boolean> res = getTokenView(inflater, tokens);
        TokenViewHolder holder = res.first;
        boolean old = res.second;

        if (range == TimeRange.THIS_WEEK || range == TimeRange.NEXT_WEEK
                || range == TimeRange.COMING_SOON) {
            holder.text.setText(headerFormatDayWithDate.format(performance.getStart()));

            holder.icon1.setVisibility(View.GONE);
            holder.icon2.setVisibility(View.GONE);
            holder.icon3.setVisibility(View.GONE);
            holder.icon4.setVisibility(View.GONE);
        } else {
            holder.text.setText(timeFormatter.format(performance.getStart()));

            Optional<PattrIcon> oIcon1 = cinemaRuleProvider.getFirstIcon(performance);
            Optional<PattrIcon> oIcon2 = cinemaRuleProvider.getSecondIcon(performance);
            Optional<PattrIcon> oIcon3 = cinemaRuleProvider.getThirdIcon(performance);
            Optional<PattrIcon> oIcon4 = cinemaRuleProvider.getFourthIcon(performance);

            oIcon1.isPresent();
            oIcon2.isPresent();
            oIcon3.isPresent();
            oIcon4.isPresent();

            // icons are never shown on the tokens
            Views.setVisibleOrGoneIf(holder.icon1, false);
            Views.setVisibleOrGoneIf(holder.icon2, false);
            Views.setVisibleOrGoneIf(holder.icon3, false);
            Views.setVisibleOrGoneIf(holder.icon4, false);
        }

        // Asks for a new measure, since a reused token's text width may have changed.
        holder.text.requestLayout();

        // A holder reused from the previous pass is already inside a token layout, so only new or
        // pooled holders are added.
        if (!old) {
            container.addView(holder.container);
        }
    }

    /**
     * Fills a token with the more-token format and the count of performances not shown, with its
     * icons hidden. Like performance tokens, it gets its holder through getTokenView.
     */
    private void addMoreToken(PredicateLayout container, LayoutInflater inflater, int missing,
                              List<TokenViewHolder> tokens) {
        Pair<TokenViewHolder, Boolean> res = getTokenView(inflater, tokens);
        TokenViewHolder holder = res.first;
        boolean old = res.second;

        holder.text.setText(Strings.format(TEXT_MORE_TOKEN_FORMAT, missing));

        holder.icon1.setVisibility(View.GONE);
        holder.icon2.setVisibility(View.GONE);
        holder.icon3.setVisibility(View.GONE);
        holder.icon4.setVisibility(View.GONE);

        if (!old) {
            container.addView(holder.container);
        }
    }

    /**
     * Picks a holder in this order: the next one from the previous pass (marked old and still
     * attached), then a pooled one whose weak reference still holds, then a newly inflated one.
     * Every returned holder is recorded in tokens so that the next update can reuse it.
     */
    private Pair<TokenViewHolder, Boolean> getTokenView(LayoutInflater inflater, List<TokenViewHolder> tokens) {
        TokenViewHolder holder;
        boolean old = false;
        if (tokenIterator.hasNext()) {
            holder = tokenIterator.next();
            old = true;
        } else {
            WeakReference<TokenViewHolder> ref = tokenCache.poll();
            holder = ref != null ? ref.get() : null;
        }

        if (holder == null) {
            holder = new TokenViewHolder(inflater);
        }

        holder.container.setTag(holder);

        tokens.add(holder);

        return Pair.create(holder, old);
    }

    /**
     * Picks a holder in the same order as getTokenView. A new group view is inflated without a
     * parent, and its tag is set to the inner token layout.
     */
    private Pair<GroupViewHolder, Boolean> getGroupView(LayoutInflater inflater,
                                                        List<GroupViewHolder> groupViews) {
        GroupViewHolder holder;
        boolean old = false;
        if (groupIterator.hasNext()) {
            holder = groupIterator.next();
            old = true;
        } else {
            WeakReference<GroupViewHolder> ref = groupCache.poll();
            holder = ref != null ? ref.get() : null;
        }

        if (holder == null) {
            holder = new GroupViewHolder();
            holder.container = inflater.inflate(R.layout.token_performance_item, null);
            holder.tokens = holder.container.findViewById(R.id.layout_performance_container);
            holder.header = holder.container.findViewById(
                    R.id.tv_performance_header);
            holder.container.setTag(holder.tokens);
        }

        groupViews.add(holder);

        return Pair.create(holder, old);
    }

    public void setTextColor(int textColor) {
    }

    /**
     * Inflates one token view without a parent and binds its text and four icon fields through
     * ButterKnife, so the fields are set once the constructor returns.
     */
    static final class TokenViewHolder {
        final private Unbinder unbinder;
        View container;

        @BindView(R.id.tv_performance_token) TextView text;
        @BindView(R.id.iv_icon_1) ImageView icon1;
        @BindView(R.id.iv_icon_2) ImageView icon2;
        @BindView(R.id.iv_icon_3) ImageView icon3;
        @BindView(R.id.iv_icon_4) ImageView icon4;

        public TokenViewHolder(LayoutInflater inflater) {
            container = inflater.inflate(R.layout.token_performance, null, false);
            unbinder = ButterKnife.bind(this, container);
        }
    }

    /**
     * Filled by getGroupView with the inflated group view, its header text and the PredicateLayout
     * that holds the tokens.
     */
    static class GroupViewHolder {
        View container;
        PredicateLayout tokens;
        TextView header;
    }
}
