/*
 * The response and its Request map to JSON. The request sends a from date and a to date, and
 * getData returns the parsed SalesStats rows, or an empty list when data is absent.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.SalesStats;

import org.threeten.bp.LocalDate;

import java.util.Collections;
import java.util.List;

/**
 * Sales statistics response; the request for a date range is the nested {@link Request}.
 */
@JsonObject
public class GetSalesStats extends ApiResponse {
    @JsonField(name = "data")
    List<SalesStats> data;

    public List<SalesStats> getData() {
        return data != null ? data : Collections.emptyList();
    }

    @JsonObject
    public static final class Request {
        @JsonField(name = "from")
        LocalDate from;
        @JsonField(name = "to")
        LocalDate to;

        public Request() {}

        /**
         * Both bounds are stored as given; nothing checks that from comes before to.
         */
        public Request(LocalDate from, LocalDate to) {
            this.from = from;
            this.to = to;
        }
    }
}
