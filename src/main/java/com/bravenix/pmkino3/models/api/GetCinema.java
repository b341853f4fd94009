/*
 * Response holding a single Cinema next to the success flag; get returns it as parsed, or null
 * when the key is absent.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.Cinema;

@JsonObject
public class GetCinema extends ApiResponse {
    @JsonField(name = "cinema")
    Cinema cinema;

    public Cinema get() {
        return cinema;
    }
}
