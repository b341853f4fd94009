/*
 * Parses a voucher's type, amount, complimentary count and article ID from JSON and combines them
 * with a caller-supplied ID into a Voucher.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.Voucher;
import com.bravenix.pmkino3.models.VoucherType;

@JsonObject
public final class GetVoucher extends ApiResponse {
    @JsonField(name = "type")
    VoucherType type;
    @JsonField(name = "amount")
    float amount;
    @JsonField(name = "complimentary")
    int complimentary;
    /**
     * Passed unchanged to the builder's articleId setter, so an absent key gives null.
     */
    @JsonField(name = "articleID")
    String articleID;

    /**
     * The response body carries no voucher id, so the caller must pass it in.
     */
    public Voucher getVoucher(String voucherId) {
        return Voucher.newBuilder()
            .type(type)
            .amount(amount)
            .complimentary(complimentary)
            .articleId(articleID)
            .voucherId(voucherId)
            .build();
    }
}
