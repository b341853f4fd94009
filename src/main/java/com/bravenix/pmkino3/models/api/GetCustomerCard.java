/*
 * Receives a customer card's discounts, free admissions, points and balance from JSON and copies
 * them unchanged into a CustomerCard.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.CustomerCard;

@JsonObject
public final class GetCustomerCard extends ApiResponse {
    @JsonField(name = "discountPercent")
    float discountPercent;
    @JsonField(name = "discountFixed")
    float discountFixed;
    @JsonField(name = "freeAdmissions")
    long freeAdmissions;
    @JsonField(name = "points")
    long points;
    @JsonField(name = "balance")
    float balance;

    /**
     * Builds a new CustomerCard from the current field values on every call; nothing is cached.
     */
    public CustomerCard getCustomerCard() {
        return CustomerCard.newBuilder()
            .balance(balance)
            .discountFixed(discountFixed)
            .discountPercent(discountPercent)
            .freeAdmissions(freeAdmissions)
            .points(points)
            .build();
    }
}
