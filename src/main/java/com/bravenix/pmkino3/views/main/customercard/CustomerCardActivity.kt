package com.bravenix.pmkino3.views.main.customercard

import com.bravenix.pmkino3.views.base.FragmentActivity

/**
 * Shows a CustomerCardFragment; the fragment finds its views through this activity.
 */
class CustomerCardActivity : FragmentActivity<CustomerCardFragment>() {

    override fun fragmentClass(): Class<CustomerCardFragment> = CustomerCardFragment::class.java
}
