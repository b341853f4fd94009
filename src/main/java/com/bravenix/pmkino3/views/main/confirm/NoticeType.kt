/*
 * Lists the notices the reservation confirmation dialog can show as singleton objects. Each object
 * here passes a string resource and a null text. getString resolves the shown message from these,
 * preferring the text.
 */
package com.bravenix.pmkino3.views.main.confirm

import android.content.Context
import de.drivein.android.R
import timber.log.Timber

sealed class NoticeType(
    private val textResId: Int?,
    open val text: String?
) {
    object RESERVE_VOUCHER_ACTIVE : NoticeType(R.string.dialog_confirmres_notice_reservation_voucher_active, null)
    object RESERVE_CUSTOMER_CARD_ACTIVE : NoticeType(R.string.dialog_confirmres_notice_reservation_customercard_active, null)
    object CUSTOMER_CARD_UNSELECTED_CUZ_VOUCHER : NoticeType(R.string.dialog_confirmres_notice_customercard_unselected_cuz_voucher, null)
    object CUSTOMER_CARD_INSUFFICIENT_AMOUNT : NoticeType(R.string.dialog_confirmres_notice_customercard_insufficient_amount, null)
    object GUEST_CAN_ONLY_BUY : NoticeType(R.string.dialog_confirmres_notice_guest_can_only_buy, null)
    object RES_LIMIT_EXCEEDED : NoticeType(R.string.dialog_confirmres_notice_res_limit_exceeded, null)
    object SOME_SEATS_BUY_ONLY : NoticeType(R.string.dialog_confirmres_some_seats_buy_only, null)
    object ACTION_FAILED : NoticeType(R.string.dialog_confirmres_notice_action_failed, null)

    /**
     * Returns text when it is non-null, otherwise the resolved resource string, and otherwise an
     * empty string. A blank result is logged as an error but still returned, so callers may get an
     * empty message.
     */
    fun getString(context: Context): String {
        return (text ?: textResId?.let { context.getString(it) } ?: "").apply {
            if (isBlank()) {
                Timber.e("Illegal NoticeType text value: $this")
            }
        }
    }
}
