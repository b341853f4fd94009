/*
 * Binds each customer card history entry to one list row, using one Holder type for all rows;
 * createViewHolder ignores viewType. The adapter's locale is passed to KinoUtil.toCurrencyString
 * for every amount, and a null locale is passed on unchanged.
 */
package com.bravenix.pmkino3.views.main.customercard

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.bravenix.pmkino3.models.CustomerCardHistory
import com.bravenix.pmkino3.utils.KinoUtil
import com.bravenix.pmkino3.utils.Views
import com.bravenix.ui.model.RvBaseAdapter
import com.bravenix.ui.model.RvBaseHolder

import de.drivein.android.R

import org.threeten.bp.format.DateTimeFormatter

import java.util.Locale

/**
 * The customer card history: date, description, and the amount and points of each booking
 * (each shown only when not zero). Amounts are formatted in the given locale.
 */
class RvCustomerCardAdapter(private val locale: Locale?) : RvBaseAdapter<CustomerCardHistory>() {

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RvBaseHolder<CustomerCardHistory> =
        Holder(inflater, parent)

    inner class Holder(inflater: LayoutInflater, parent: ViewGroup) :
        RvBaseHolder<CustomerCardHistory>(inflater, parent, R.layout.list_customercard_item) {

        private val tvDate: TextView = itemView.findViewById(R.id.tv_history_date)
        private val tvDescription: TextView = itemView.findViewById(R.id.tv_history_description)
        private val tvAmount: TextView = itemView.findViewById(R.id.tv_history_amount)
        private val tvPoints: TextView = itemView.findViewById(R.id.tv_history_points)

        override fun onBindItem(item: CustomerCardHistory) {
            // An entry without a date shows an empty date text.
            tvDate.text = item.date?.let {
                DateTimeFormatter.ofPattern(context.getString(R.string.global_format_date_only)).format(it)
            } ?: ""
            tvDescription.text = item.description
            tvAmount.text = KinoUtil.toCurrencyString(item.amount, locale)
            // The points text is set even for zero points and is then hidden below.
            tvPoints.text = context.getString(R.string.tv_customercard_points, item.points)
            // This is an exact comparison with 0f: only an amount of exactly zero hides the
            // amount, so any nonzero value, for example -5.0, stays visible.
            Views.setVisibleOrGoneIf(tvAmount, item.amount != 0f)
            Views.setVisibleOrGoneIf(tvPoints, item.points != 0L)
        }
    }
}
