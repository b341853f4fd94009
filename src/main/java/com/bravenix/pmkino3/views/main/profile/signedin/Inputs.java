/*
 * Immutable snapshot of the profile form, converted from and to User. fromUser fills the form from
 * the stored account, and toUser turns edited inputs into a User for the API. Builder assembles
 * instances field by field. Text stays as CharSequence until toUser turns it into String.
 */
package com.bravenix.pmkino3.views.main.profile.signedin;

import com.bravenix.pmkino3.models.User;

public final class Inputs {
  /**
   * Any text field may be null, and toUser passes that null on unchanged.
   */
  public final CharSequence email;
  public final CharSequence userName;
  public final CharSequence password;
  /**
   * Used only within Inputs, because toUser does not copy it into User.
   */
  public final boolean privacyChecked;
  public final CharSequence firstName;
  public final CharSequence lastName;
  public final CharSequence street;
  public final CharSequence postalCode;
  public final CharSequence city;
  public final CharSequence telephone;
  public final CharSequence mobilePhone;

  public final boolean subscribedToNewsletter;
  public final CharSequence cardId;
  public final CharSequence cardPin;

  Inputs(CharSequence email, CharSequence userName, CharSequence password,
      boolean privacyChecked, CharSequence firstName, CharSequence lastName,
      CharSequence street, CharSequence postalCode, CharSequence city,
      CharSequence telephone, CharSequence mobilePhone, boolean subscribedToNewsletter,
      CharSequence cardId, CharSequence cardPin) {
    this.email = email;
    this.userName = userName;
    this.password = password;
    this.privacyChecked = privacyChecked;
    this.firstName = firstName;
    this.lastName = lastName;
    this.street = street;
    this.postalCode = postalCode;
    this.city = city;
    this.telephone = telephone;
    this.mobilePhone = mobilePhone;
    this.subscribedToNewsletter = subscribedToNewsletter;
    this.cardId = cardId;
    this.cardPin = cardPin;
  }

  /**
   * Neither password nor privacyChecked is set, so the result has a null password and
   * privacyChecked false.
   */
  static Inputs fromUser(User user) {
    return new Inputs.Builder()
        .email(user.getEmail())
        .userName(user.getUserName())
        .firstName(user.getFirstName())
        .lastName(user.getLastName())
        .street(user.getStreet())
        .postalCode(user.getPostalCode())
        .city(user.getCity())
        .telephone(user.getTelephoneNumber())
        .mobilePhone(user.getMobileNumber())
        .subscribedToNewsletter(user.isSubscribedToNewsletter())
        .cardId(user.getCardId())
        .cardPin(user.getCardPin())
        .build();
  }

  /**
   * The user id comes from currentUser, or is 0 when currentUser is null. Every other value comes
   * from the inputs, and privacyChecked is dropped.
   */
  static User toUser(Inputs inputs, User currentUser) {
    return User.newBuilder()
        .userId(currentUser != null ? currentUser.getUserId() : 0)
        .email(stringOrNull(inputs.email))
        .userName(stringOrNull(inputs.userName))
        .password(stringOrNull(inputs.password))
        .firstName(stringOrNull(inputs.firstName))
        .lastName(stringOrNull(inputs.lastName))
        .street(stringOrNull(inputs.street))
        .postalCode(stringOrNull(inputs.postalCode))
        .city(stringOrNull(inputs.city))
        .telephoneNumber(stringOrNull(inputs.telephone))
        .mobileNumber(stringOrNull(inputs.mobilePhone))
        .subscribedToNewsletter(inputs.subscribedToNewsletter)
        .cardId(stringOrNull(inputs.cardId))
        .cardPin(stringOrNull(inputs.cardPin))
        .build();
  }

  /**
   * Keeps null distinct from empty text: null stays null, while an empty CharSequence becomes an
   * empty String.
   */
  private static String stringOrNull(CharSequence s) {
    return s != null ? s.toString() : null;
  }

  /**
   * Fields not set before build keep their defaults, null for text and false for both flags. So a
   * builder with only email set yields an Inputs whose other fields are all null or false.
   */
  static final class Builder {
    private CharSequence email;
    private CharSequence userName;
    private CharSequence password;
    private boolean privacyChecked;
    private CharSequence firstName;
    private CharSequence lastName;
    private CharSequence street;
    private CharSequence postalCode;
    private CharSequence city;
    private CharSequence telephone;
    private CharSequence mobilePhone;
    private boolean subscribedToNewsletter;
    private CharSequence cardId;
    private CharSequence cardPin;

    Builder() {
    }

    Builder email(CharSequence email) {
      this.email = email;
      return this;
    }

    Builder userName(CharSequence userName) {
      this.userName = userName;
      return this;
    }

    Builder password(CharSequence password) {
      this.password = password;
      return this;
    }

    Builder privacyChecked(boolean privacyChecked) {
      this.privacyChecked = privacyChecked;
      return this;
    }

    Builder firstName(CharSequence firstName) {
      this.firstName = firstName;
      return this;
    }

    Builder lastName(CharSequence lastName) {
      this.lastName = lastName;
      return this;
    }

    Builder street(CharSequence street) {
      this.street = street;
      return this;
    }

    Builder postalCode(CharSequence postalCode) {
      this.postalCode = postalCode;
      return this;
    }

    Builder city(CharSequence city) {
      this.city = city;
      return this;
    }

    Builder telephone(CharSequence telephone) {
      this.telephone = telephone;
      return this;
    }

    Builder mobilePhone(CharSequence mobilePhone) {
      this.mobilePhone = mobilePhone;
      return this;
    }

    Builder subscribedToNewsletter(boolean subscribedToNewsletter) {
      this.subscribedToNewsletter = subscribedToNewsletter;
      return this;
    }

    public Builder cardId(CharSequence cardId) {
      this.cardId = cardId;
      return this;
    }

    public Builder cardPin(CharSequence cardPin) {
      this.cardPin = cardPin;
      return this;
    }

    /**
     * Passes the fields in the constructor's order. A new field must be added to the builder, the
     * constructor and this call together.
     */
    Inputs build() {
      return new Inputs(email, userName, password,
          privacyChecked, firstName, lastName,
          street, postalCode, city,
          telephone, mobilePhone, subscribedToNewsletter,
          cardId, cardPin);
    }
  }
}
