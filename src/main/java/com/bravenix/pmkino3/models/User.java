/*
 * Holds a user account as parsed from JSON by LoganSquare's @JsonField mappings and passed between
 * Android components as a Parcelable through Postman. Most getters return a field as stored;
 * getApiKey, isEmailUnconfirmed and hasCustomerCard derive their result. Instances are created or
 * copied through the nested Builder, which writes the same package-private fields the JSON parser
 * fills. equals and hashCode cover every field, password and card PIN included, so two users that
 * differ only in one of those are unequal.
 */
package com.bravenix.pmkino3.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.workday.postman.Postman;

@JsonObject
public class User implements Parcelable {
    /**
     * Postman supplies the CREATOR here and also writes the parcel in writeToParcel, so both
     * directions of parceling are handled by the library rather than by code in this class.
     */
    public static final Creator<User> CREATOR = Postman.getCreator(User.class);
    /**
     * The status isEmailUnconfirmed matches against; the comparison is exact and case-sensitive.
     */
    private static final String EMAIL_STATUS_REGISTERED = "REGISTERED";
    /**
     * Read only through isAdmin and set by Builder.admin, so the JSON key, the getter and the
     * setter all have different names.
     */
    @JsonField(name = "accessCosmos")
    boolean accessCosmos;
    @JsonField(name = "guest")
    boolean isGuest;
    @JsonField(name = "subscribedToNewsletter")
    boolean subscribedToNewsletter;
    @JsonField(name = "apiKey")
    String apiKey;
    /**
     * hasCustomerCard treats both null and "" as no card.
     */
    @JsonField(name = "cardID")
    String cardId;
    @JsonField(name = "cardPIN")
    String cardPin;
    /**
     * The two float discounts are compared with Float.compare in equals, not with ==.
     */
    @JsonField(name = "cardDiscountEur")
    float cardDiscountEur;
    @JsonField(name = "cardDiscountLimit")
    int cardDiscountLimit;
    @JsonField(name = "cardDiscountPercent")
    float cardDiscountPercent;
    @JsonField(name = "userNickname")
    String userName;
    @JsonField(name = "userStatus")
    String userStatus;
    @JsonField(name = "userEmail")
    String email;
    @JsonField(name = "userPassword")
    String password;
    @JsonField(name = "userForename")
    String firstName;
    @JsonField(name = "userSurname")
    String lastName;
    @JsonField(name = "userStreet")
    String street;
    @JsonField(name = "userPostcode")
    String postalCode;
    @JsonField(name = "userCity")
    String city;
    @JsonField(name = "userID")
    int userId;
    @JsonField(name = "userTelephone")
    String telephoneNumber;
    @JsonField(name = "userCellphone")
    String mobileNumber;

    /**
     * Null and "" both give Optional.empty(), so callers never receive an empty key; "" gives
     * empty and "abc" gives Optional.of("abc"). After the isEmpty check apiKey cannot be null, so
     * the ofNullable below always holds a value.
     */
    public Optional<String> getApiKey() {
        if (TextUtils.isEmpty(apiKey)) {
            return Optional.empty();
        }
        return Optional.ofNullable(apiKey);
    }

    public boolean isAdmin() {
        return accessCosmos;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public boolean isSubscribedToNewsletter() {
        return subscribedToNewsletter;
    }

    /**
     * The null check comes first so a user whose JSON had no userStatus returns false instead of
     * throwing; only the exact value "REGISTERED" returns true.
     */
    public boolean isEmailUnconfirmed() {
        return userStatus != null && this.userStatus.equals(EMAIL_STATUS_REGISTERED);
    }

    public int getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getStreet() {
        return street;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCity() {
        return city;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getPassword() {
        return password;
    }

    /**
     * TextUtils.isEmpty covers both null and zero length, so a card ID of "" reports no card.
     */
    public boolean hasCustomerCard() {
        return !TextUtils.isEmpty(cardId);
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardPin() {
        return cardPin;
    }

    public float getCardDiscountEur() {
        return cardDiscountEur;
    }

    public int getCardDiscountLimit() {
        return cardDiscountLimit;
    }

    public float getCardDiscountPercent() {
        return cardDiscountPercent;
    }

    /**
     * 0 tells Android the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        if (accessCosmos != user.accessCosmos) return false;
        if (isGuest != user.isGuest) return false;
        if (subscribedToNewsletter != user.subscribedToNewsletter) return false;
        if (userId != user.userId) return false;
        if (Float.compare(user.cardDiscountEur, cardDiscountEur) != 0) return false;
        if (cardDiscountLimit != user.cardDiscountLimit) return false;
        if (Float.compare(user.cardDiscountPercent, cardDiscountPercent) != 0) return false;
        if (apiKey != null ? !apiKey.equals(user.apiKey) : user.apiKey != null) return false;
        if (email != null ? !email.equals(user.email) : user.email != null) return false;
        if (userName != null ? !userName.equals(user.userName) : user.userName != null)
            return false;
        if (userStatus != null ? !userStatus.equals(user.userStatus) : user.userStatus != null)
            return false;
        if (firstName != null ? !firstName.equals(user.firstName) : user.firstName != null)
            return false;
        if (lastName != null ? !lastName.equals(user.lastName) : user.lastName != null) return false;
        if (street != null ? !street.equals(user.street) : user.street != null) return false;
        if (postalCode != null ? !postalCode.equals(user.postalCode) : user.postalCode != null)
            return false;
        if (city != null ? !city.equals(user.city) : user.city != null) return false;
        if (telephoneNumber != null ? !telephoneNumber.equals(user.telephoneNumber) : user.telephoneNumber != null)
            return false;
        if (mobileNumber != null ? !mobileNumber.equals(user.mobileNumber) : user.mobileNumber != null)
            return false;
        if (password != null ? !password.equals(user.password) : user.password != null)
            return false;
        if (cardId != null ? !cardId.equals(user.cardId) : user.cardId != null) return false;
        return cardPin != null ? cardPin.equals(user.cardPin) : user.cardPin == null;

    }

    @Override
    public int hashCode() {
        int result = apiKey != null ? apiKey.hashCode() : 0;
        result = 31 * result + (accessCosmos ? 1 : 0);
        result = 31 * result + (isGuest ? 1 : 0);
        result = 31 * result + (subscribedToNewsletter ? 1 : 0);
        result = 31 * result + userId;
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (userStatus != null ? userStatus.hashCode() : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (street != null ? street.hashCode() : 0);
        result = 31 * result + (postalCode != null ? postalCode.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (telephoneNumber != null ? telephoneNumber.hashCode() : 0);
        result = 31 * result + (mobileNumber != null ? mobileNumber.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (cardId != null ? cardId.hashCode() : 0);
        result = 31 * result + (cardPin != null ? cardPin.hashCode() : 0);
        result = 31 * result + (cardDiscountEur != +0.0f ? Float.floatToIntBits(cardDiscountEur) : 0);
        result = 31 * result + cardDiscountLimit;
        result = 31 * result + (cardDiscountPercent != +0.0f ? Float.floatToIntBits(cardDiscountPercent) : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Postman.writeToParcel(this, dest);
    }

    /**
     * The builder starts from a blank User, with every field at its Java default (false, 0 or
     * null).
     */
    public static Builder newBuilder() {
        return newBuilder(null);
    }

    /**
     * The builder copies every field of original, and later setter calls change only the copy;
     * original is never written to.
     */
    public static Builder newBuilder(User original) {
        return new Builder(original);
    }

    public static final class Builder {

        /**
         * The User under construction; every setter writes straight into it.
         */
        private final User body;

        /**
         * Copies field by field, so a field added to User must also be copied here, or copies will
         * leave it at its default.
         */
        Builder(User original) {
            this.body = new User();
            // A null original leaves the blank User as it is.
            if (original == null) {
                return;
            }

            body.accessCosmos = original.accessCosmos;
            body.isGuest = original.isGuest;
            body.subscribedToNewsletter = original.subscribedToNewsletter;
            body.apiKey = original.apiKey;
            body.cardId = original.cardId;
            body.cardPin = original.cardPin;
            body.cardDiscountEur = original.cardDiscountEur;
            body.cardDiscountLimit = original.cardDiscountLimit;
            body.cardDiscountPercent = original.cardDiscountPercent;
            body.userName = original.userName;
            body.userStatus = original.userStatus;
            body.email = original.email;
            body.password = original.password;
            body.firstName = original.firstName;
            body.lastName = original.lastName;
            body.street = original.street;
            body.postalCode = original.postalCode;
            body.city = original.city;
            body.userId = original.userId;
            body.telephoneNumber = original.telephoneNumber;
            body.mobileNumber = original.mobileNumber;
        }

        public Builder email(String email) {
            body.email = email;
            return this;
        }

        public Builder apiKey(String apiKey) {
            body.apiKey = apiKey;
            return this;
        }

        public Builder cardId(String cardId) {
            body.cardId = cardId;
            return this;
        }

        public Builder cardPin(String cardPin) {
            body.cardPin = cardPin;
            return this;
        }

        public Builder cardDiscountEur(float cardDiscountEur) {
            body.cardDiscountEur = cardDiscountEur;
            return this;
        }

        public Builder cardDiscountLimit(int cardDiscountLimit) {
            body.cardDiscountLimit = cardDiscountLimit;
            return this;
        }

        public Builder cardDiscountPercent(float cardDiscountPercent) {
            body.cardDiscountPercent = cardDiscountPercent;
            return this;
        }

        public Builder password(String password) {
            body.password = password;
            return this;
        }

        public Builder mobileNumber(String mobileNumber) {
            body.mobileNumber = mobileNumber;
            return this;
        }

        public Builder city(String city) {
            body.city = city;
            return this;
        }

        /**
         * Sets accessCosmos, the field isAdmin reads.
         */
        public Builder admin(boolean admin) {
            body.accessCosmos = admin;
            return this;
        }

        public Builder guest(boolean guest) {
            body.isGuest = guest;
            return this;
        }

        public Builder subscribedToNewsletter(boolean subscribedToNewsletter) {
            body.subscribedToNewsletter = subscribedToNewsletter;
            return this;
        }

        public Builder firstName(String firstName) {
            body.firstName = firstName;
            return this;
        }

        public Builder userId(int userId) {
            body.userId = userId;
            return this;
        }

        public Builder userName(String userName) {
            body.userName = userName;
            return this;
        }

        public Builder userStatus(String userStatus) {
            body.userStatus = userStatus;
            return this;
        }

        public Builder postalCode(String postalCode) {
            body.postalCode = postalCode;
            return this;
        }

        public Builder street(String street) {
            body.street = street;
            return this;
        }

        public Builder lastName(String lastName) {
            body.lastName = lastName;
            return this;
        }

        public Builder telephoneNumber(String telephoneNumber) {
            body.telephoneNumber = telephoneNumber;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so calling build twice gives the
         * same object and setters called after build change the returned User.
         */
        public User build() {
            return body;
        }
    }
}
