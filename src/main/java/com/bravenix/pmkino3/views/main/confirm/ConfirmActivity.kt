package com.bravenix.pmkino3.views.main.confirm

import com.bravenix.pmkino3.views.base.FragmentActivity

/**
 * Checkout of a placed reservation; extras "reservation" and "total_price" go to the fragment.
 * The header's back button asks the fragment, which offers to cancel the reservation.
 */
class ConfirmActivity : FragmentActivity<ConfirmFragment>() {

    override fun fragmentClass(): Class<ConfirmFragment> = ConfirmFragment::class.java

    override fun handleBackPress(): Boolean = true
}
