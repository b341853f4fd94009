/*
 * Request body holding just an email address; the empty constructor serves the JSON mapper.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public final class EmailOnly {
    @JsonField(name = "email")
    String email;

    public EmailOnly() {}

    public EmailOnly(String email) {
        this.email = email;
    }
}
