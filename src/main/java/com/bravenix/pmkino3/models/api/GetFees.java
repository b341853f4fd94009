/*
 * Response carrying the deposit fees next to the success flag; getDeposit is null when the key is
 * absent.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.FeesDeposit;

@JsonObject
public class GetFees extends ApiResponse {
    @JsonField(name = "deposit")
    FeesDeposit deposit;

    public FeesDeposit getDeposit() {
        return deposit;
    }
}
