package com.bravenix.pmkino3.views.main.confirm

import com.bravenix.pmkino3.models.SeatType

import java.util.HashMap

/**
 * One line per seat type of the reservation: how many seats and what they cost together, ordered
 * by seat type id.
 */
class PriceSeatDetails(counts: HashMap<SeatType, Int>, sums: HashMap<SeatType, Float>) {

    class Item(val count: Int, val name: String, val price: Float)

    private val items: List<Item> = counts.keys
        .sortedBy { it.id }
        .map { Item(counts[it] ?: 0, it.name, sums[it] ?: 0f) }

    fun size(): Int = items.size

    fun get(index: Int): Item = items[index]
}
