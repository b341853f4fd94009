/*
 * Response listing movies; getMovies substitutes an empty list for a missing key, so callers never
 * receive null from it.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.Movie;

import java.util.Collections;
import java.util.List;

@JsonObject
public class GetMovies extends ApiResponse {
    @JsonField(name = "movies")
    List<Movie> movies;

    public List<Movie> getMovies() {
        return movies != null ? movies : Collections.emptyList();
    }
}
