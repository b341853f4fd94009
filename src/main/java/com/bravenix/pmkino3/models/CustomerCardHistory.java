package com.bravenix.pmkino3.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import org.threeten.bp.ZonedDateTime;

/**
 * One booking on the customer card: a deposit or payment (amount, negative for payments) and/or
 * points collected or redeemed.
 */
@JsonObject
public class CustomerCardHistory {

    @JsonField(name = "date")
    ZonedDateTime date;
    @JsonField(name = "description")
    String description;
    @JsonField(name = "amount")
    float amount;
    @JsonField(name = "points")
    long points;

    public ZonedDateTime getDate() {
        return date;
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    public float getAmount() {
        return amount;
    }

    public long getPoints() {
        return points;
    }
}
