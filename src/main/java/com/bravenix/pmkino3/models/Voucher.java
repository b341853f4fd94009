/*
 * Voucher values are passed between Android components as a Parcelable and built through a Builder
 * that fills one instance field by field. isValid and remainingPriceToPay decide how much a
 * voucher takes off a ticket price. writeToParcel and CREATOR must keep the same order: type name,
 * amount, complimentary count, article id, voucher id.
 */
package com.bravenix.pmkino3.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A voucher entered at checkout. Only VALUE vouchers with money left can pay for tickets.
 */
public final class Voucher implements Parcelable {

    public static final Creator<Voucher> CREATOR = new Creator<Voucher>() {
        @Override
        public Voucher createFromParcel(Parcel in) {
            Voucher voucher = new Voucher();
            String type = in.readString();
            // The type travels as its enum name, and null is written for a missing type; valueOf
            // throws on a name that is not in VoucherType.
            voucher.type = type != null ? VoucherType.valueOf(type) : null;
            voucher.amount = in.readFloat();
            voucher.complimentary = in.readInt();
            voucher.articleId = in.readString();
            voucher.voucherId = in.readString();
            return voucher;
        }

        @Override
        public Voucher[] newArray(int size) {
            return new Voucher[size];
        }
    };

    private VoucherType type;
    private float amount;
    private int complimentary;
    private String articleId;
    private String voucherId;

    private Voucher() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public VoucherType getType() {
        return type;
    }

    public float getAmount() {
        return amount;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public boolean isValid() {
        // A voucher pays only if it is a VALUE voucher with a positive amount; a zero or negative
        // amount fails even for a VALUE voucher.
        return type == VoucherType.VALUE && amount > 0f;
    }

    /**
     * What remains to pay for the tickets after the voucher is applied; never negative.
     */
    public float remainingPriceToPay(float ticketPrice) {
        // The absolute amount is subtracted, so a negative amount still lowers the price. For
        // example, price 12 with amount 5 or -5 leaves 7, and amount 20 leaves 0 rather than -8.
        return Math.max(0f, ticketPrice - Math.abs(amount));
    }

    public boolean hasRemainingAmountToPay(float ticketPrice) {
        return remainingPriceToPay(ticketPrice) > 0f;
    }

    @Override
    public String toString() {
        return "Voucher{" + voucherId + ", " + type + ", amount=" + amount + ", complimentary=" + complimentary
                + ", articleId=" + articleId + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type != null ? type.name() : null);
        dest.writeFloat(amount);
        dest.writeInt(complimentary);
        dest.writeString(articleId);
        dest.writeString(voucherId);
    }

    public static final class Builder {
        /**
         * Each builder wraps one Voucher, and build returns that same instance, so setters called
         * after build still change the voucher that was returned.
         */
        private final Voucher voucher = new Voucher();

        private Builder() {
        }

        public Builder type(VoucherType type) {
            voucher.type = type;
            return this;
        }

        public Builder amount(float amount) {
            voucher.amount = amount;
            return this;
        }

        public Builder complimentary(int complimentary) {
            voucher.complimentary = complimentary;
            return this;
        }

        public Builder articleId(String articleId) {
            voucher.articleId = articleId;
            return this;
        }

        public Builder voucherId(String voucherId) {
            voucher.voucherId = voucherId;
            return this;
        }

        public Voucher build() {
            return voucher;
        }
    }
}
