package com.bravenix.pmkino3.views.main.confirm

import com.annimon.stream.Optional
import com.bravenix.pmkino3.models.Reservation

import org.threeten.bp.ZonedDateTime

/**
 * Movie and performance details of the reservation shown at checkout.
 */
class MovieInfo(private val reservation: Reservation?) {

    fun movieTitle(): String = reservation?.movie?.title ?: ""

    fun moviePosterUrl(): Optional<String> = reservation?.movie?.posterUrl ?: Optional.empty()

    fun performanceStart(): ZonedDateTime = reservation!!.performance.start!!
}
