/*
 * Turns a reservation and the user's payment choices into a Cart for checkout. The constructor
 * requires the reservation and its price info, paymentMethod picks the cart type from the flags
 * and the voucher, and createCart wraps a single ticket-payment item in a cart of that type.
 */
package com.bravenix.pmkino3.views.main.confirm

import com.bravenix.pmkino3.models.Cart
import com.bravenix.pmkino3.models.CartItemType
import com.bravenix.pmkino3.models.CartType
import com.bravenix.pmkino3.models.Reservation
import com.bravenix.pmkino3.models.User
import com.bravenix.pmkino3.models.Voucher
import com.bravenix.pmkino3.models.api.CartItem
import com.bravenix.pmkino3.views.payment.PaymentDeadline

class CheckoutHelper(
    val voucher: Voucher?,
    private val reservation: Reservation?,
    val user: User,
    val isUseCustomerCard: Boolean,
    val isReserve: Boolean,
    val contactInfo: String?
) {
    init {
        // Throws IllegalStateException when the reservation or its priceInfo is null, which lets
        // the later reservation!! and priceInfo!! calls assume both are present.
        check(reservation?.priceInfo != null) { "Invalid constructor values" }
    }

    /**
     * Creates a [Cart] based on the given inputs.
     */
    fun createCart(): Cart {
        // The cart type is read from paymentMethod at call time, so it follows the current flags.
        val cart = Cart(type = paymentMethod)
        cart.addItem(createPaymentCardItem())
        return cart
    }

    /**
     * [PaymentDeadline] of the current checkout.
     */
    val paymentDeadline: PaymentDeadline
        get() = PaymentDeadline(reservation!!.reservationDeadline)

    /**
     * [CartType] of the current checkout
     */
    val paymentMethod: CartType
        get() = when {
            // Branch order sets priority: reserving wins over the customer card, which wins over a
            // voucher. With no valid voucher, external payment is used.
            isReserve -> CartType.NOT_PAID
            isUseCustomerCard -> CartType.PAID_CUSTOMER
            // The voucher must cover ticketPrice. With ticketPrice 12 and a voucher amount of 10
            // it gives PAID_EXTERNAL, while an amount of 12 is enough and gives PAID_VOUCHER.
            isVoucherValid() -> {
                // Voucher
                if (reservation!!.priceInfo!!.ticketPrice > voucher!!.amount) {
                    // not enough credits, use external payment
                    CartType.PAID_EXTERNAL
                } else {
                    // enough credits, pay with the voucher
                    CartType.PAID_VOUCHER
                }
            }
            else -> CartType.PAID_EXTERNAL
        }

    fun hasVoucher(): Boolean {
        return voucher != null && voucher.isValid
    }

    /**
     * Charges priceInfo.amount and fee for the ticket payment. It throws if reservationName is
     * null.
     */
    private fun createPaymentCardItem(): CartItem =
        CartItem(
            type = CartItemType.PAY_FOR_TICKETS,
            price = reservation!!.priceInfo!!.amount,
            fee = reservation.priceInfo!!.fee,
            name = reservation.reservationName!!,
            reservationPerformanceId = reservation.performance.id,
            email = contactInfo
        )

    private fun isVoucherValid() = voucher != null && voucher.isValid
}
