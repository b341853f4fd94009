/*
 * Login request body filled from a User by create, which copies email, password, card id and card
 * PIN as they stand without checking which pair is present.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.User;

/**
 * Login request body: email and password, or customer card id and PIN, whichever the user has.
 */
@JsonObject
public final class Credentials {
    @JsonField(name = "email")
    String email;
    @JsonField(name = "password")
    String password;
    @JsonField(name = "cardId")
    String cardId;
    @JsonField(name = "cardPin")
    String cardPin;

    /**
     * No-argument constructor for the JSON mapper; create builds the filled instance.
     */
    public Credentials() {}

    public static Credentials create(User user) {
        final Credentials credentials = new Credentials();
        credentials.email = user.getEmail();
        credentials.password = user.getPassword();
        credentials.cardId = user.getCardId();
        credentials.cardPin = user.getCardPin();
        return credentials;
    }
}
