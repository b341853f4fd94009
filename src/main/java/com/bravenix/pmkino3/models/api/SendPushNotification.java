package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Request body of an admin push message to the app users; movieId is optional and links the
 * message to a movie.
 */
@JsonObject
public final class SendPushNotification {
    @JsonField(name = "title")
    String title;
    @JsonField(name = "message")
    String message;
    @JsonField(name = "movieID")
    Long movieId;

    public SendPushNotification() {}

    public SendPushNotification(String title, String message, Long movieId) {
        this.title = title;
        this.message = message;
        this.movieId = movieId;
    }
}
