package com.bravenix.pmkino3.utils;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZonedDateTime;

/**
 * The current date and time in the device's time zone.
 */
public final class Time {

    public static LocalDate localDateNow() {
        return LocalDate.now();
    }

    public static LocalDateTime localDateTimeNow() {
        return LocalDateTime.now();
    }

    public static ZonedDateTime zonedDateTimeNow() {
        return ZonedDateTime.now();
    }
}
