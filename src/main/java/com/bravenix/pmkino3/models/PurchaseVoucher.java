/*
 * Extends Purchase with a voucher code, an amount and an expiry date; a voucher has no performance
 * and can never be cancelled. Before LoganSquare serializes it, the pre-serialize hook sets a null
 * code to "". A Parcel round trip lets Purchase read or write its fields first and then handles
 * the voucher's own fields. getId falls back to the code instead of the reservation name.
 */
package com.bravenix.pmkino3.models;

import android.os.Parcel;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bluelinelabs.logansquare.annotation.OnPreJsonSerialize;
import com.bravenix.pmkino3.utils.Time;

import org.threeten.bp.LocalDate;

import java.util.Objects;

/**
 * A voucher the user bought ("vouchers" of GetPurchases). Stored JSON always has the key
 * "voucher", which is how SharedPrefsStorage recognises it.
 */
@JsonObject
public final class PurchaseVoucher extends Purchase {

    public static final Creator<PurchaseVoucher> CREATOR = new Creator<PurchaseVoucher>() {
        @Override
        public PurchaseVoucher createFromParcel(Parcel in) {
            return new PurchaseVoucher(in);
        }

        @Override
        public PurchaseVoucher[] newArray(int size) {
            return new PurchaseVoucher[size];
        }
    };

    @JsonField(name = "voucher")
    String voucher = "";
    @JsonField(name = "amount")
    float amount;
    @JsonField(name = "validUntil")
    LocalDate validUntil;

    public PurchaseVoucher() {
        // LoganSquare
    }

    private PurchaseVoucher(Parcel in) {
        // super(in) must run first because Purchase's fields come before the voucher's in the
        // parcel.
        super(in);
        voucher = in.readString();
        amount = in.readFloat();
        validUntil = (LocalDate) in.readSerializable();
    }

    /**
     * The voucher code.
     */
    public String getVoucher() {
        return voucher != null ? voucher : "";
    }

    public float getAmount() {
        return amount;
    }

    public LocalDate getValidUntil() {
        return validUntil;
    }

    @Override
    public String getId() {
        return !TextUtils.isEmpty(id) ? id : getVoucher();
    }

    @Override
    public Performance getPerformance() {
        return null;
    }

    @Override
    public boolean isExpired() {
        // A voucher counts as expired only from the day after validUntil, as given by
        // Time.localDateNow, so it is still valid on its last day, and one without a date never
        // expires.
        return validUntil != null && validUntil.isBefore(Time.localDateNow());
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public boolean showInPurchaseList() {
        return !isExpired();
    }

    @OnPreJsonSerialize
    void ensureVoucherKey() {
        if (voucher == null) voucher = "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PurchaseVoucher)) return false;
        PurchaseVoucher that = (PurchaseVoucher) o;
        // baseEquals compares the raw Purchase fields rather than the getters, so a null id and an
        // empty id are not equal.
        return baseEquals(that)
                && Float.compare(amount, that.amount) == 0
                && Objects.equals(voucher, that.voucher)
                && Objects.equals(validUntil, that.validUntil);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "PurchaseVoucher{" + getId() + ", amount=" + amount + ", validUntil=" + validUntil + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(voucher);
        dest.writeFloat(amount);
        dest.writeSerializable(validUntil);
    }
}
