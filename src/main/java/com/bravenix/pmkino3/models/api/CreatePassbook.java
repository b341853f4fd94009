/*
 * JSON models for a passbook call: Request carries the ticket id, theatre name, seat description
 * and resolution, and the response adds the created Passbook to the success flag.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.Passbook;
import com.bravenix.pmkino3.models.Tickets;

/**
 * Response of a passbook request; the request itself is the nested {@link Request}.
 */
@JsonObject
public class CreatePassbook extends ApiResponse {
    @JsonField(name = "passbook")
    Passbook passbook;

    public Passbook getPassbook() {
        return passbook;
    }

    @JsonObject
    public static final class Request {
        @JsonField(name = "ticketId")
        String ticketId;
        @JsonField(name = "theatreName")
        String theatreName;
        @JsonField(name = "seatsDescription")
        String seatsDescription;
        @JsonField(name = "resolution")
        int resolution;

        /**
         * No-argument constructor used by the JSON mapper when it builds instances.
         */
        public Request() {}

        public Request(Tickets tickets, String theatreName, String seatsDescription, int resolution) {
            // Only the ticket id is taken from Tickets, and tickets must not be null.
            this.ticketId = tickets.getId();
            this.theatreName = theatreName;
            this.seatsDescription = seatsDescription;
            this.resolution = resolution;
        }
    }
}
