/*
 * Response listing cinemas; getCinemas returns an empty list instead of null when the key is
 * missing, so callers can iterate without checks.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.Cinema;

import java.util.Collections;
import java.util.List;

@JsonObject
public class GetCinemas extends ApiResponse {
    @JsonField(name = "cinemas")
    List<Cinema> cinemas;

    public List<Cinema> getCinemas() {
        return cinemas != null ? cinemas : Collections.emptyList();
    }
}
