/*
 * Event wrapping a nullable Cinema that is kept private, so listeners cannot read it.
 */
package com.bravenix.pmkino3.models.event

import com.bravenix.pmkino3.models.Cinema

@Suppress("unused")
class CinemaInfoUpdated(private val cinema:Cinema?): Event
