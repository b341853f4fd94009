/*
 * Fills a recycler list with cinemas, one row per cinema showing its name and, when both a
 * reference location and the cinema's own location are known, its distance from that reference.
 * The adapter holds the reference location and each holder reads it at bind time through the
 * inner-class link, so a changed location shows only after the rows are bound again.
 */
package com.bravenix.pmkino3.views.selector

import android.location.Location
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView

import com.bravenix.pmkino3.models.Cinema
import com.bravenix.pmkino3.utils.KinoUtil
import com.bravenix.pmkino3.utils.Views
import com.bravenix.ui.model.RvBaseAdapter
import com.bravenix.ui.model.RvBaseHolder

import de.drivein.android.R

class CinemaAdapter : RvBaseAdapter<Cinema>() {
    internal var location: Location? = null

    protected override fun createViewHolder(layoutInflater: LayoutInflater, viewGroup: ViewGroup, viewType: Int): RvBaseHolder<Cinema> {
        return CinemaHolder(layoutInflater, viewGroup)
    }

    inner class CinemaHolder(inflater: LayoutInflater, parent: ViewGroup) : RvBaseHolder<Cinema>(inflater, parent, R.layout.list_cinema_item) {

        @BindView(R.id.tv_distance)
        lateinit var tvDistance: TextView
        @BindView(R.id.tv_name)
        lateinit var tvName: TextView

        protected override fun onBindItem(cinema: Cinema) {
            var distance: String
            if (location != null && cinema.location != null) {
                distance = KinoUtil.toDistanceString(cinema.location.getDistance(this@CinemaAdapter.location).toFloat())
            } else {
                distance = ""
            }
            // With no reference or no cinema position the string is empty, so hasDistance is false
            // and that is what the distance view's visibility call receives.
            val hasDistance = !distance.isBlank()
            Views.setVisibleOrGoneIf(tvDistance, hasDistance)
            tvDistance.text = distance
            tvName.text = cinema.name
        }
    }
}
