package com.bravenix.pmkino3.models.event;

import com.bravenix.pmkino3.models.Movie;

import java.util.List;

/**
 * The unfiltered movie list of the current cinema was (re)loaded.
 */
public final class MoviesObtained implements Event {

    private final List<Movie> movies;

    public MoviesObtained(List<Movie> movies) {
        this.movies = movies;
    }

    public List<Movie> getMovies() {
        return movies;
    }
}
