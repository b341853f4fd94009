/*
 * Hosts ConcessionBookingFragment and passes the fragment's result on as this activity's own
 * result. When the fragment reports back, any extras are copied into a new Intent and the activity
 * finishes.
 */
package com.bravenix.pmkino3.views.main.concession.booking

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.bravenix.PMBaseFragment
import com.bravenix.pmkino3.views.base.FragmentActivity

import de.drivein.android.R

class ConcessionBookingActivity : FragmentActivity<ConcessionBookingFragment>() {

    override fun fragmentClass() = ConcessionBookingFragment::class.java
    override fun getLayoutResId() = R.layout.activity_concession_booking
    override fun handleBackPress(): Boolean {
        return true
    }

    override fun onFragmentResult(
        fragmentClass: Class<out PMBaseFragment?>,
        requestCode: Int,
        resultCode: Int,
        extras: Bundle?
    ) {
        super.onFragmentResult(fragmentClass, requestCode, resultCode, extras)
        // Return result to parent activity
        val intent = Intent()
        if (extras != null) {
            intent.putExtras(extras)
        }
        // Code 100 is reported to the parent as RESULT_CANCELED. Any other code, including
        // RESULT_OK, is reported as 300.
        if (resultCode == 100) {
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        } else {
            setResult(300, intent)
            finish()
        }
    }
}
