/*
 * Receives a user object from the API and turns it into the app's User model. LoganSquare fills
 * the package-private fields, and getUser copies them through User's Builder on its first call and
 * keeps the result.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.User;

/**
 * Mirrors User's JSON keys except userPassword and cardPIN. Those stay null in the built User.
 */
@JsonObject
public class UserResponse extends ApiResponse {
    @JsonField(name = "accessCosmos")
    boolean accessCosmos;
    @JsonField(name = "guest")
    boolean isGuest;
    @JsonField(name = "subscribedToNewsletter")
    boolean subscribedToNewsletter;
    @JsonField(name = "apiKey")
    String apiKey;
    @JsonField(name = "cardID")
    String cardId;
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
     * Null until the first getUser call; changes made to the parsed fields after that call do not
     * reach it.
     */
    private User user;

    /**
     * Because the result is cached and build returns the builder's own instance, every caller gets
     * the same User object.
     */
    public User getUser() {
        if (user == null) {
            // lazy init
            user = User.newBuilder()
                .admin(accessCosmos)
                .guest(isGuest)
                .subscribedToNewsletter(subscribedToNewsletter)
                .apiKey(apiKey)
                .cardId(cardId)
                .cardDiscountEur(cardDiscountEur)
                .cardDiscountLimit(cardDiscountLimit)
                .cardDiscountPercent(cardDiscountPercent)
                .mobileNumber(mobileNumber)
                .city(city)
                .email(email)
                .firstName(firstName)
                .userId(userId)
                .userName(userName)
                .userStatus(userStatus)
                .postalCode(postalCode)
                .street(street)
                .lastName(lastName)
                .telephoneNumber(telephoneNumber)
                .build();
        }
        return user;
    }
}
