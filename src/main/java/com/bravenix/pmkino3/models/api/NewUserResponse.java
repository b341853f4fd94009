/*
 * Reads an API answer holding the inherited success flag and a "customerNumber" string.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class NewUserResponse extends ApiResponse {
    @JsonField(name = "customerNumber")
    String customerNumber;

    /**
     * Null when the JSON lacks that key.
     */
    public String getCustomerNumber() {
        return customerNumber;
    }
}
