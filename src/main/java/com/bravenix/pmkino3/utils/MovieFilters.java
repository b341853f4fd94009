/*
 * Holds movie criteria set once through the Builder and tests movies against them in match. The
 * Builder starts each criterion at its no-filter value (null range, empty lists, empty title part)
 * and normalises input as it is set: the title part is trimmed and lowercased, and attribute and
 * genre lists are copied, with NONE dropped from the attributes. match rejects on title, then
 * genre, and then checks performances against the attributes, using only those in the time range
 * when one is set.
 */
package com.bravenix.pmkino3.utils;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.models.Genre;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.PerformanceAttr;
import com.bravenix.pmkino3.models.TimeRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

/**
 * A movie matches when it passes every filter that was set; unset or empty filters let every movie
 * pass.
 */
public final class MovieFilters {

    private final TimeRange timeRange;
    private final List<PerformanceAttr> attributes;
    private final String titlePart;
    private final List<Genre> genres;

    private MovieFilters(Builder builder) {
        this.timeRange = builder.timeRange;
        this.attributes = builder.attributes;
        this.titlePart = builder.titlePart;
        this.genres = builder.genres;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * With a time range, the attributes must be found on a performance inside that range, so
     * "3D today" needs a 3D performance today.
     */
    public boolean match(Movie movie) {
        // titlePart is already trimmed and lowercased by the builder, so lowercasing the title
        // gives a case-insensitive substring test; e.g. "dune" matches "Dune: Teil Zwei". A null
        // title fails whenever a title filter is set.
        if (!titlePart.isEmpty()) {
            final CharSequence title = movie.getTitle();
            if (title == null || !title.toString().toLowerCase(Locale.getDefault()).contains(titlePart)) return false;
        }
        // One shared genre is enough; a movie with no genre list fails whenever genres are
        // filtered.
        if (!genres.isEmpty() && (movie.getGenres() == null || Collections.disjoint(movie.getGenres(), genres))) {
            return false;
        }

        List<Performance> performances = timeRange != null
                ? movie.getPerformancesInTimeRange(timeRange)
                : movie.getPerformances();
        // Treating null as empty keeps the isEmpty check and the loop below from failing.
        if (performances == null) performances = Collections.emptyList();
        // With no performance inside the range, the movie still passes when its starting date
        // falls in the range; it then passes only if no attribute is filtered, because the loop
        // below sees an empty list.
        if (timeRange != null && performances.isEmpty() && !startsIn(movie, timeRange)) return false;
        if (attributes.isEmpty()) return true;
        for (Performance performance : performances) {
            final List<PerformanceAttr> attrs = performance.getAttributes();
            if (attrs != null && !Collections.disjoint(attrs, attributes)) return true;
        }
        return false;
    }

    /**
     * Movies announced without performances yet count for the range their starting date is in.
     */
    private static boolean startsIn(Movie movie, TimeRange timeRange) {
        final Optional<LocalDate> start = movie.getStartingDate();
        // The date becomes midnight in the device zone, since the range is compared with zoned
        // times.
        return start.isPresent() && timeRange.isContained(start.get().atStartOfDay(ZoneId.systemDefault()));
    }

    public static final class Builder {
        private TimeRange timeRange;
        private List<PerformanceAttr> attributes = Collections.emptyList();
        private String titlePart = "";
        private List<Genre> genres = Collections.emptyList();

        private Builder() { }

        public Builder withPerformancesInTimeRange(TimeRange timeRange) {
            this.timeRange = timeRange;
            return this;
        }

        /**
         * PerformanceAttr.NONE stands for "no attribute filter".
         */
        public Builder withPerformanceAttributes(List<PerformanceAttr> attributes) {
            final List<PerformanceAttr> copy = attributes != null ? new ArrayList<>(attributes) : new ArrayList<>();
            // Removing from the copy leaves the caller's list untouched.
            copy.remove(PerformanceAttr.NONE);
            this.attributes = copy;
            return this;
        }

        /**
         * Case-insensitive.
         */
        public Builder withMovieTitleContaining(String titlePart) {
            this.titlePart = titlePart != null ? titlePart.trim().toLowerCase(Locale.getDefault()) : "";
            return this;
        }

        public Builder withGenreIn(List<Genre> genres) {
            this.genres = genres != null ? new ArrayList<>(genres) : Collections.emptyList();
            return this;
        }

        public MovieFilters build() {
            return new MovieFilters(this);
        }
    }
}
