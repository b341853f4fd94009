package com.bravenix.pmkino3.views.main.movielist

import com.bravenix.pmkino3.models.Movie

// TODO Use generics instead?
data class MovieResult(
    val items: List<Movie>,
    val networkError: Boolean,
    val changedList: Boolean
)
