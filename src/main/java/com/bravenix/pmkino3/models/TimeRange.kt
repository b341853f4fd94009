package com.bravenix.pmkino3.models

import com.bravenix.pmkino3.utils.Time

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.ZonedDateTime

/**
 * Defines a certain date range for filtering.
 */
enum class TimeRange(val offset: Int, private val period: Int, val showIfEmpty: Boolean = false) {

    /**
     * A date range starting at localDateNow covering only today.
     */
    TODAY(0, 1, true),


    /**
     * A date range starting at one day after localDateNow covering only tomorrow.
     */
    TOMORROW(1, 1, false),


    /**
     * A date range starting at localDateNow covering 7 days.
     */
    THIS_WEEK(0, 7, false),


    /**
     * A date range starting seven days after localDateNow covering 7 days.
     */
    NEXT_WEEK(7, 7, false),


    /**
     * An open-ended date range starting 14 days after localDateNow.
     */
    COMING_SOON(14, 0, false);






    //region Properties

    private val startDate : LocalDate
        get() = Time.localDateNow().plusDays(offset.toLong())

    /**
     * Inclusive last day is offset + period - 1, e.g. NEXT_WEEK gives 7 + 7 - 1 = 13 days from
     * today; open-ended ranges use LocalDate.MAX.
     */
    private val endDate : LocalDate
        get() = if (hasDefinedEnd()) Time.localDateNow().plusDays((offset + period - 1).toLong()) else LocalDate.MAX

    /**
     * A TimeRange is always open-ended if period is equal or smaller than zero.
     */
    private fun hasDefinedEnd() : Boolean {
        return period > 0
    }

    //endregion




    //region Public


    /**
     * A date time is contained if it is not in the past and
     * 1) its date is equal to or after the start date
     * 2) it is before the end of the end date (only if hasDefinedEnd)
     */
    fun isContained(zdt: ZonedDateTime) : Boolean {

        // The zone is dropped, so the comparison uses the wall-clock time as given in zdt.
        val time = zdt.toLocalDateTime()

        // Abort if we're asking about a past date.
        if (time.isBefore(Time.localDateTimeNow())) {
            return false
        }


        val date = time.toLocalDate()

        // Start is inclusive: any time on the start date itself counts.
        val afterStart = date.isEqual(startDate) || date.isAfter(startDate)
        // Must be strictly before 23:59:59 on the end date; for open-ended ranges the end check is
        // skipped entirely.
        val beforeEnd = !hasDefinedEnd() || time.isBefore(endDate.atTime(END_OF_DAY_TIME))

        return afterStart && beforeEnd
    }


    //endregion



    companion object {
        /**
         * Upper bound used for the last day of a range with a defined end.
         */
        private val END_OF_DAY_TIME = LocalTime.of(23, 59, 59)
    }




}
