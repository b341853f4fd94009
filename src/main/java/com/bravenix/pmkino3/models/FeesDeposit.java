package com.bravenix.pmkino3.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Conditions for depositing money onto the customer card: the allowed amount range and the fee
 * (fixed part plus a percentage of the amount).
 */
@JsonObject
public class FeesDeposit {

    @JsonField(name = "minAmount")
    float minAmount;
    @JsonField(name = "maxAmount")
    float maxAmount;
    @JsonField(name = "feeFixed")
    float feeFixed;
    @JsonField(name = "feePercent")
    float feePercent;

    public float getMinAmount() {
        return minAmount;
    }

    /**
     * 0 means no upper limit.
     */
    public float getMaxAmount() {
        return maxAmount;
    }

    public float getFeeFixed() {
        return feeFixed;
    }

    public float getFeePercent() {
        return feePercent;
    }

    public boolean isValidAmount(float amount) {
        return amount > 0f && amount >= minAmount && (maxAmount <= 0f || amount <= maxAmount);
    }
}
