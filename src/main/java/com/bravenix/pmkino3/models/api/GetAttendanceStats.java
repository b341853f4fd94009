package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import org.threeten.bp.LocalDate;

/**
 * Request body for the attendance statistics of one day.
 */
@JsonObject
public final class GetAttendanceStats {
    @JsonField(name = "date")
    LocalDate date;

    public GetAttendanceStats() {}

    public GetAttendanceStats(LocalDate date) {
        this.date = date;
    }
}
