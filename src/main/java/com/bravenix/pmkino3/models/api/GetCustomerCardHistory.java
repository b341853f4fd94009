/*
 * Response with the history entries of a customer card; getEntries gives an empty list rather than
 * null when the server sends no entries key.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.CustomerCardHistory;

import java.util.Collections;
import java.util.List;

@JsonObject
public class GetCustomerCardHistory extends ApiResponse {
    @JsonField(name = "entries")
    List<CustomerCardHistory> entries;

    public List<CustomerCardHistory> getEntries() {
        return entries != null ? entries : Collections.emptyList();
    }
}
