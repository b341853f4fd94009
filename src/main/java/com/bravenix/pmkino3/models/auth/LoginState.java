/*
 * Holds the current login as an optional User, with one shared signed-out instance and factories
 * for signed-in states. Every state made by signedIn or of has its password and card PIN blanked
 * before the user is stored.
 */
package com.bravenix.pmkino3.models.auth;

import com.annimon.stream.Optional;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.User;

/**
 * Small wrapper for {@link User} that indicates whether a user is actually logged in.
 */
@JsonObject
public final class LoginState {

  /**
   * Shared because a signed-out state holds no data, though equals still treats any state with a
   * null user as equal to it.
   */
  private static final LoginState SIGNED_OUT = new LoginState(null);

  @JsonField(name = "user")
  User user;

  @SuppressWarnings("unused") LoginState() {
    // LoganSquare
  }

  private LoginState(User user) {
    if (user == null) {
      this.user = null;
    } else {
      // Rebuilds the user with both secrets replaced, so states made by signedIn or of carry no
      // password or card PIN.
      this.user = User.newBuilder(user)
          .password("")
          .cardPin("")
          .build();
    }
  }

  public Optional<User> getUser() {
    return Optional.ofNullable(user);
  }

  public boolean isSignedIn() {
    return user != null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof LoginState)) return false;

    LoginState that = (LoginState) o;

    // Signed-in states are equal when their stripped users are equal, and all signed-out states
    // are equal to each other.
    return user != null ? user.equals(that.user) : that.user == null;
  }

  @Override
  public int hashCode() {
    return user != null ? user.hashCode() : 0;
  }

  @Override
  public String toString() {
    // Prints only the signed-in flag, keeping user details out of the string.
    return "LoginState{" +
        (user != null ? "SIGNED_IN" : "SIGNED_OUT") +
        '}';
  }

  public static LoginState signedOut() {
    return SIGNED_OUT;
  }

  public static LoginState signedIn(User user) {
    return new LoginState(user);
  }

  public static LoginState of(Optional<User> user) {
    return user.isPresent()
        ? LoginState.signedIn(user.get())
        : LoginState.signedOut();
  }
}
