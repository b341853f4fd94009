/*
 * Holds a seat position as a row and column pair.
 */
package com.bravenix.pmkino3.models

data class SeatCoordinates(
        val row: Integer,
        val col: Integer
)
