/*
 * Holds one day's per-performance ticket counts as parsed by LoganSquare. After parsing, it
 * numbers the distinct movie names so the performances of one movie can be grouped by an index.
 * The getters replace missing names with empty strings and expose the item list read-only.
 */
package com.bravenix.pmkino3.models;

import com.annimon.stream.OptionalInt;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.annotation.OnJsonParseComplete;

import org.threeten.bp.ZonedDateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ticket counts per performance of one day.
 */
@JsonObject
public class AttendanceStats {

    /**
     * Counts of one performance. movieIndex numbers the distinct movies of the day (0, 1, ...) in
     * order of first appearance, so performances of one movie share it.
     */
    @JsonObject
    public static class Item {

        @JsonField(name = "movieName")
        String movieName;
        @JsonField(name = "theatreName")
        String theatreName;
        @JsonField(name = "time")
        ZonedDateTime time;
        @JsonField(name = "purchased")
        int purchased;
        @JsonField(name = "reserved")
        int reserved;
        @JsonField(name = "weekAtTheatre")
        int weekAtTheatre;
        @JsonField(name = "is3d")
        boolean is3d;

        /**
         * Not part of the JSON; it stays 0 until indexMovies assigns it after parsing.
         */
        int movieIndex;

        /**
         * Null becomes "", so items without a name are also grouped under one shared index.
         */
        public String getMovieName() {
            return movieName != null ? movieName : "";
        }

        public String getTheatreName() {
            return theatreName != null ? theatreName : "";
        }

        public ZonedDateTime getTime() {
            return time;
        }

        public int purchasedCount() {
            return purchased;
        }

        public int reservedCount() {
            return reserved;
        }

        public int totalCount() {
            return purchased + reserved;
        }

        /**
         * The how-manieth week the movie runs at the cinema; empty when unknown (0).
         */
        public OptionalInt weekAtTheatre() {
            // Any count of 0 or below is treated as unknown.
            return weekAtTheatre > 0 ? OptionalInt.of(weekAtTheatre) : OptionalInt.empty();
        }

        public boolean is3dPerformance() {
            return is3d;
        }

        public int getMovieIndex() {
            return movieIndex;
        }
    }

    @JsonField(name = "items")
    List<Item> items;

    public List<Item> getItems() {
        // A read-only view of the parsed list, or an empty list when the key was absent.
        return items != null ? Collections.unmodifiableList(items) : Collections.emptyList();
    }

    @OnJsonParseComplete
    void indexMovies() {
        if (items == null) return;
        List<String> movies = new ArrayList<>();
        for (Item item : items) {
            // Names compare case-sensitively by equals. For names A, B, A, the first A gets 0, B
            // gets 1, and the second A finds index 0 again.
            int index = movies.indexOf(item.getMovieName());
            if (index < 0) {
                index = movies.size();
                movies.add(item.getMovieName());
            }
            item.movieIndex = index;
        }
    }
}
