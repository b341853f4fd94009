package com.bravenix.pmkino3.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

import java.util.Comparator;
import java.util.Objects;

/**
 * Something the user reserved or bought: {@link Tickets} or a {@link PurchaseVoucher}. Purchases
 * are stored locally as JSON (see SharedPrefsStorage, which tells the kinds apart by their keys).
 */
@JsonObject
public abstract class Purchase implements Parcelable {

    public static final Comparator<Purchase> BY_ORDER_TIME = (p1, p2) -> p1.getOrderTime().compareTo(p2.getOrderTime());

    /** Order time of purchases that carry none. */
    private static final LocalDateTime UNKNOWN_ORDER_TIME = LocalDateTime.of(1970, 1, 1, 0, 0);

    @JsonField(name = "id")
    String id;
    @JsonField(name = "orderTime")
    LocalDateTime orderTime;
    @JsonField(name = "reservationName")
    String reservationName;
    @JsonField(name = "bought")
    boolean bought;
    @JsonField(name = "keepAfterExpiration")
    boolean keepAfterExpiration;
    @JsonField(name = "method")
    String method;
    @JsonField(name = "cancelUrl")
    String cancelUrl;
    @JsonField(name = "userId")
    int userId;
    @JsonField(name = "price")
    float price;

    Purchase() {
    }

    Purchase(Parcel in) {
        id = in.readString();
        orderTime = (LocalDateTime) in.readSerializable();
        reservationName = in.readString();
        bought = in.readInt() != 0;
        keepAfterExpiration = in.readInt() != 0;
        method = in.readString();
        cancelUrl = in.readString();
        userId = in.readInt();
        price = in.readFloat();
    }

    /**
     * The ticket or voucher number; the reservation name when the server gave none.
     */
    public String getId() {
        return !TextUtils.isEmpty(id) ? id : getReservationName();
    }

    public LocalDateTime getOrderTime() {
        return orderTime != null ? orderTime : UNKNOWN_ORDER_TIME;
    }

    public long getOrderTimeEpochSecond() {
        return getOrderTime().atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    public String getReservationName() {
        return reservationName != null ? reservationName : "";
    }

    /**
     * False for a mere reservation.
     */
    public boolean isBought() {
        return bought;
    }

    /**
     * Kept in the local list after it expired, instead of being replaced by the server's list.
     */
    public boolean isKeepAfterExpiration() {
        return keepAfterExpiration;
    }

    /**
     * How the purchase was settled; null when unknown.
     */
    public CartType getMethod() {
        if (method == null) return null;
        for (CartType type : CartType.values()) {
            if (type.name().equals(method)) return type;
        }
        return null;
    }

    /**
     * The cinema's web page for cancelling it, if there is one.
     */
    public Optional<String> getCancelUrl() {
        return TextUtils.isEmpty(cancelUrl) ? Optional.empty() : Optional.of(cancelUrl);
    }

    public int getUserId() {
        return userId;
    }

    public float getPrice() {
        return price;
    }

    /**
     * The performance the purchase is for; null for purchases without one (vouchers).
     */
    public abstract Performance getPerformance();

    public abstract boolean isExpired();

    public abstract boolean isCancelable();

    /**
     * Whether a purchase delivered by the server belongs in the user's purchase list.
     */
    public abstract boolean showInPurchaseList();

    boolean baseEquals(Purchase that) {
        return bought == that.bought
                && keepAfterExpiration == that.keepAfterExpiration
                && userId == that.userId
                && Float.compare(price, that.price) == 0
                && Objects.equals(id, that.id)
                && Objects.equals(orderTime, that.orderTime)
                && Objects.equals(reservationName, that.reservationName)
                && Objects.equals(method, that.method)
                && Objects.equals(cancelUrl, that.cancelUrl);
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeSerializable(orderTime);
        dest.writeString(reservationName);
        dest.writeInt(bought ? 1 : 0);
        dest.writeInt(keepAfterExpiration ? 1 : 0);
        dest.writeString(method);
        dest.writeString(cancelUrl);
        dest.writeInt(userId);
        dest.writeFloat(price);
    }
}
