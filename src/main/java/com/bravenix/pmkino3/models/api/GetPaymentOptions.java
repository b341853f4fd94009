/*
 * Response listing the payment options offered; getOptions returns an empty list in place of null
 * when the options key is missing.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.PaymentOption;

import java.util.Collections;
import java.util.List;

@JsonObject
public class GetPaymentOptions extends ApiResponse {
    @JsonField(name = "options")
    List<PaymentOption> options;

    public List<PaymentOption> getOptions() {
        return options != null ? options : Collections.emptyList();
    }
}
