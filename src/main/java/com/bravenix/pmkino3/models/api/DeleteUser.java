/*
 * Request body that names the account to delete by its email address; the empty constructor serves
 * the JSON mapper.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public final class DeleteUser {
    @JsonField(name = "email")
    String email;

    public DeleteUser() {}

    public DeleteUser(String email) {
        this.email = email;
    }
}
