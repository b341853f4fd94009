package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.CartType;

import java.util.List;
import java.util.Map;

/**
 * Request body of a cart checkout. name and email are optional and are sent as the caller passes
 * them (the booking passes the voucher id and the customer card id).
 */
@JsonObject
public final class CheckoutCart {
    @JsonField(name = "type")
    CartType type;
    @JsonField(name = "items")
    List<CartItem> items;
    @JsonField(name = "name")
    String name;
    @JsonField(name = "email")
    String email;
    @JsonField(name = "paymentOption")
    String paymentOption;
    @JsonField(name = "paymentFields")
    Map<String, String> paymentFields;

    public CheckoutCart() {}

    public CheckoutCart(CartType type, List<CartItem> items, String name, String email) {
        this.type = type;
        this.items = items;
        this.name = name;
        this.email = email;
    }

    /**
     * The payment option the user chose, with the values of its fields keyed by field id.
     */
    public void setPaymentOption(String optionId, Map<String, String> fields) {
        this.paymentOption = optionId;
        this.paymentFields = fields;
    }
}
