package com.bravenix.pmkino3.models;

/**
 * How seats are taken for a performance: CHOOSE on the seat map, ASSIGNED by count per seat type,
 * FREE without any seat (free seating).
 */
public enum PerformanceType {
    CHOOSE,
    ASSIGNED,
    FREE
}
