/*
 * Response holding one Movie next to the success flag; get returns null when the key is missing.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.Movie;

@JsonObject
public class GetMovie extends ApiResponse {
    @JsonField(name = "movie")
    Movie movie;

    public Movie get() {
        return movie;
    }
}
