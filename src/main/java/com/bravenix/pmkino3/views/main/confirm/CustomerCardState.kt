package com.bravenix.pmkino3.views.main.confirm

/**
 * State of the customer card option at checkout: whether its checkbox is ticked and whether the
 * card box is shown at all.
 */
enum class CustomerCardState(val checked: Boolean, val showLayout: Boolean) {
    UNSELECTED(false, true),
    SELECTED(true, true),
    INSUFFICIENT_AMOUNT(false, true),
    NOT_POSSIBLE_VOUCHER_ACTIVE(false, true),
    NOT_SUPPORTED(false, false),
    NO_CUSTOMER_CARD(false, false)
}
