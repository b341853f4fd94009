package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Base of the API responses. Calls that only report an outcome are answered with this type alone;
 * a missing "success" key reads as false.
 */
@JsonObject
public class ApiResponse {
    @JsonField(name = "success")
    boolean success;

    public boolean isSuccess() {
        return success;
    }
}
