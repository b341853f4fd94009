/*
 * Hosts SeatSelectFragment inside the activity_seat_select layout through the FragmentActivity
 * base.
 */
package com.bravenix.pmkino3.views.main.concession.seat

import com.bravenix.pmkino3.views.base.FragmentActivity

import de.drivein.android.R

class SeatSelectActivity : FragmentActivity<SeatSelectFragment>() {

    override fun getLayoutResId(): Int = R.layout.activity_seat_select

    override fun fragmentClass(): Class<SeatSelectFragment> = SeatSelectFragment::class.java
}
