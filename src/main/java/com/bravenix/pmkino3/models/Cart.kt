/*
 * Cart that holds CartItems and an optional CartType, parcelled as an item count, the items, then
 * a flagged type name.
 */
package com.bravenix.pmkino3.models

import android.os.Parcel
import android.os.Parcelable
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.bravenix.pmkino3.models.api.CartItem
import kotlin.jvm.JvmField

@JsonObject class Cart(
    val items: MutableList<CartItem> = mutableListOf(),
    val type: CartType? = null
) : Parcelable {

    /**
     * Appends to the end of the list and returns the list's add result.
     */
    fun addItem(item: CartItem) = items.add(item)

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count prefix tells createFromParcel how many items to read. For example, two items
        // and a set type write 2, item, item, 1, type name.
        out.writeInt(items.size)
        for (item in items) { out.writeParcelable(item, flags) }

        if (type == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeString(type.name)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Cart> = object : Parcelable.Creator<Cart> {
            override fun createFromParcel(`in`: Parcel): Cart = Cart(
                (0 until `in`.readInt()).mapTo(mutableListOf<CartItem>()) { `in`.readParcelable<CartItem>(Cart::class.java.classLoader)!! },
                if (`in`.readInt() == 0) null else CartType.valueOf(`in`.readString()!!)
            )

            override fun newArray(size: Int) = arrayOfNulls<Cart>(size)
        }
    }
}
