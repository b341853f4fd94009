package com.bravenix.pmkino3.models.api

import android.os.Parcel
import android.os.Parcelable
import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.bravenix.pmkino3.models.CartItemType

/**
 * One item of a cart sent to the server: a ticket payment (price, fee, reservation) or a deposit
 * into a customer card (amount, card id). Unset keys are left out of the JSON.
 */
@JsonObject
open class CartItem(
    @JsonField(name = ["type"]) var type: CartItemType? = null,
    @JsonField(name = ["price"]) var price: Float? = null,
    @JsonField(name = ["fee"]) var fee: Float? = null,
    @JsonField(name = ["name"]) var name: String? = null,
    @JsonField(name = ["reservationPerformanceId"]) var reservationPerformanceId: String? = null,
    @JsonField(name = ["email"]) var email: String? = null,
    @JsonField(name = ["amount"]) var amount: Float? = null,
    @JsonField(name = ["cardId"]) var cardId: String? = null
) : Parcelable {

    constructor(type: CartItemType, amount: Float, cardId: String?) : this(type, null, null, null, null, null, amount, cardId)

    /**
     * Outcome of the item; only items returned by the server
     * ([RetrieveCart.Response.Item.CartItemResponse]) carry one.
     */
    open val isSuccess: Boolean
        get() = false

    /**
     * Card balance after a deposit; only items returned by the server carry one.
     */
    open val balance: Float?
        get() = null

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type?.name)
        out.writeValue(price)
        out.writeValue(fee)
        out.writeString(name)
        out.writeString(reservationPerformanceId)
        out.writeString(email)
        out.writeValue(amount)
        out.writeString(cardId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CartItem> = object : Parcelable.Creator<CartItem> {
            override fun createFromParcel(p: Parcel): CartItem {
                val loader = CartItem::class.java.classLoader
                return CartItem(
                    p.readString()?.let { CartItemType.valueOf(it) },
                    p.readValue(loader) as Float?,
                    p.readValue(loader) as Float?,
                    p.readString(),
                    p.readString(),
                    p.readString(),
                    p.readValue(loader) as Float?,
                    p.readString())
            }

            override fun newArray(size: Int) = arrayOfNulls<CartItem>(size)
        }
    }
}
