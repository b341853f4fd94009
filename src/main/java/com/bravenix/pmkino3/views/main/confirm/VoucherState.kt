package com.bravenix.pmkino3.views.main.confirm

import androidx.annotation.StringRes

import de.drivein.android.R

/**
 * State of the voucher box at checkout: whether the box, its input part and a status line are
 * shown, and the status text.
 */
enum class VoucherState(
    val showLayout: Boolean,
    val showExpand: Boolean,
    val showStatus: Boolean,
    @StringRes val statusTextRes: Int?
) {
    VALID(true, true, true, R.string.tv_voucher_status_valid),
    VALUE_EMPTY(true, true, true, R.string.tv_voucher_status_value_empty),
    COLLAPSED(true, true, false, null),
    NOT_FOUND(true, true, true, R.string.tv_voucher_status_not_found),
    NOT_SUPPORTED(false, false, false, null),
    INVALID_TYPE(true, true, true, R.string.tv_voucher_status_invalid_type)
}
