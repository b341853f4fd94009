/*
 * Holds one programme entry that LoganSquare parses from JSON and that Android passes between
 * components as a Parcelable. The getters turn null or empty values into empty strings, empty
 * lists or Optional.empty(). The date lookups walk getPerformances, skip performances whose
 * getStart() is null and return lists in order. writeToParcel and CREATOR must handle the fields
 * in the same order, ending with a count and then that many performances. equals compares content,
 * while hashCode uses only the id, which is consistent because equal movies share an id.
 */
package com.bravenix.pmkino3.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

/**
 * A movie of the programme with its performances. Performance lists handed out are sorted
 * chronologically; performances without a start are left out of the date-based lookups.
 */
@JsonObject
public class Movie implements Parcelable {

    /**
     * Order given by the cinema (orderIndex ascending).
     */
    public static final Comparator<Movie> BY_ORDER_INDEX = (m1, m2) -> Integer.compare(m1.orderIndex, m2.orderIndex);

    public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel in) {
            // Fields are read back in exactly the order writeToParcel writes them, so moving or
            // adding a field on only one side shifts every later read.
            Movie movie = new Movie();
            movie.id = in.readLong();
            movie.title = in.readString();
            movie.teaser = in.readString();
            movie.pictureUrl = in.readString();
            movie.posterUrl = in.readString();
            movie.trailerUrl = in.readString();
            movie.startingDate = (LocalDate) in.readSerializable();
            movie.orderIndex = in.readInt();
            movie.length = in.readInt();
            // writeStringList(null) comes back as null here, so genres keeps its null and
            // getGenres still handles that case.
            movie.genres = in.createStringArrayList();
            // The count written before the performances sizes the list, and a movie written with
            // null performances writes 0 and comes back with an empty list rather than null.
            int count = in.readInt();
            movie.performances = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                movie.performances.add(in.readParcelable(Movie.class.getClassLoader()));
            }
            return movie;
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };

    /**
     * The fields stay non-private so LoganSquare can fill them, and a missing key leaves null, or
     * 0 for the numbers.
     */
    @JsonField(name = "id")
    long id;
    @JsonField(name = "title")
    String title;
    @JsonField(name = "teaser")
    String teaser;
    @JsonField(name = "pictureURL")
    String pictureUrl;
    @JsonField(name = "posterURL")
    String posterUrl;
    @JsonField(name = "trailerURL")
    String trailerUrl;
    @JsonField(name = "startingDate")
    LocalDate startingDate;
    @JsonField(name = "orderIndex")
    int orderIndex;
    @JsonField(name = "length")
    int length;
    @JsonField(name = "genres")
    List<String> genres;
    @JsonField(name = "performances")
    List<Performance> performances;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title != null ? title : "";
    }

    public Optional<String> getTeaser() {
        return optional(teaser);
    }

    /**
     * Landscape picture (slideshow).
     */
    public Optional<String> getPictureUrl() {
        return optional(pictureUrl);
    }

    public Optional<String> getTrailerUrl() {
        return optional(trailerUrl);
    }

    public Optional<String> getPosterUrl() {
        return optional(posterUrl);
    }

    /**
     * Running time in minutes, 0 when unknown.
     */
    public int getLength() {
        return length;
    }

    public List<Genre> getGenres() {
        // A null list gives an immutable empty list; otherwise each call builds a new list, so
        // editing it does not change the movie.
        if (genres == null) return Collections.emptyList();
        List<Genre> list = new ArrayList<>(genres.size());
        for (String genre : genres) {
            // Null and empty strings are dropped because Genre's constructor calls trim, but a
            // whitespace-only string still passes and becomes the id "".
            if (!TextUtils.isEmpty(genre)) list.add(new Genre(genre));
        }
        return list;
    }

    public List<Performance> getPerformances() {
        // Returns the stored list itself, so a caller who changes it changes the movie, while the
        // empty fallback cannot be changed.
        return performances != null ? performances : Collections.emptyList();
    }

    /**
     * The release date; without one, the date of the earliest performance.
     */
    public Optional<LocalDate> getStartingDate() {
        // Without a release date, performances on two different days give the earlier day, because
        // getPerformanceDates is ascending.
        if (startingDate != null) return Optional.of(startingDate);
        List<LocalDate> dates = getPerformanceDates();
        return dates.isEmpty() ? Optional.empty() : Optional.of(dates.get(0));
    }

    /**
     * The distinct days with performances, ascending.
     */
    public List<LocalDate> getPerformanceDates() {
        // The TreeSet drops duplicate days and keeps the natural LocalDate order, so three
        // performances on two days yield two ascending dates.
        TreeSet<LocalDate> dates = new TreeSet<>();
        for (Performance p : getPerformances()) {
            ZonedDateTime start = p.getStart();
            // toLocalDate takes the date part in the start's own zone and does not convert it to
            // the device zone.
            if (start != null) dates.add(start.toLocalDate());
        }
        return new ArrayList<>(dates);
    }

    public List<Performance> getPerformancesOnDate(LocalDate date) {
        List<Performance> list = new ArrayList<>();
        for (Performance p : getPerformances()) {
            ZonedDateTime start = p.getStart();
            if (start != null && start.toLocalDate().isEqual(date)) list.add(p);
        }
        // Only the new list is sorted, so the order of the movie's stored performances stays
        // unchanged.
        Collections.sort(list, Performance.CHRONOLOGICAL);
        return list;
    }

    public List<Performance> getPerformancesInTimeRange(TimeRange range) {
        List<Performance> list = new ArrayList<>();
        for (Performance p : getPerformances()) {
            ZonedDateTime start = p.getStart();
            if (start != null && range.isContained(start)) list.add(p);
        }
        Collections.sort(list, Performance.CHRONOLOGICAL);
        return list;
    }

    private static Optional<String> optional(String value) {
        return TextUtils.isEmpty(value) ? Optional.empty() : Optional.of(value);
    }

    private List<String> performanceIds() {
        List<String> ids = new ArrayList<>();
        for (Performance p : getPerformances()) {
            // Each key joins the performance id and its start's toString with "@", and a null
            // start gives "...@null"; List equality also needs the same order.
            ids.add(p.getId() + "@" + p.getStart());
        }
        return ids;
    }

    /**
     * Compares the movie data and the ids and start times of its performances, so a reloaded
     * programme equals the previous one unless something visible changed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Movie)) return false;
        Movie movie = (Movie) o;
        // Performances count only through performanceIds, so two movies are equal even when other
        // performance data differs, as long as the ids, starts and order match.
        return id == movie.id
                && orderIndex == movie.orderIndex
                && length == movie.length
                && Objects.equals(title, movie.title)
                && Objects.equals(teaser, movie.teaser)
                && Objects.equals(pictureUrl, movie.pictureUrl)
                && Objects.equals(posterUrl, movie.posterUrl)
                && Objects.equals(trailerUrl, movie.trailerUrl)
                && Objects.equals(startingDate, movie.startingDate)
                && Objects.equals(genres, movie.genres)
                && performanceIds().equals(movie.performanceIds());
    }

    @Override
    public int hashCode() {
        // Folds the long id into an int in the usual way, which is consistent with equals because
        // equal movies have equal ids.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "Movie{" + id + ", " + title + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(teaser);
        dest.writeString(pictureUrl);
        dest.writeString(posterUrl);
        dest.writeString(trailerUrl);
        dest.writeSerializable(startingDate);
        dest.writeInt(orderIndex);
        dest.writeInt(length);
        dest.writeStringList(genres);
        // getPerformances replaces null with an empty list, so a count is always written and
        // CREATOR always finds one.
        List<Performance> list = getPerformances();
        dest.writeInt(list.size());
        for (Performance p : list) {
            // writeParcelable writes the class name before the data, which is what readParcelable
            // in CREATOR expects.
            dest.writeParcelable(p, flags);
        }
    }
}
