package com.bravenix.pmkino3.views.main.confirm

/**
 * What the user is asked to confirm before the checkout.
 */
enum class ConfirmDialogType {
    RESERVE,
    PURCHASE_WITH_VOUCHER,
    PURCHASE_WITH_CUSTOMERCARD
}
