package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.CartType;

/**
 * Request body for dropping a reservation: cancel is false when an unfinished booking is
 * abandoned and true when the user cancels a placed reservation or purchase.
 */
@JsonObject
public final class DeleteReservation {
    @JsonField(name = "performanceId")
    String performanceId;
    @JsonField(name = "method")
    CartType method;
    @JsonField(name = "cancel")
    boolean cancel;

    public DeleteReservation() {}

    public DeleteReservation(String performanceId, CartType method, boolean cancel) {
        this.performanceId = performanceId;
        this.method = method;
        this.cancel = cancel;
    }
}
