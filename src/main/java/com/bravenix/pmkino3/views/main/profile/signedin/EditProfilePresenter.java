/*
 * Drives the edit-profile form for the current user and the customer card deposit flow.
 * requestSetup picks the form variant and the card area from the cinema type and modules, fills
 * the inputs from the current user and stores an action mode. performAction later uses that mode
 * in createActionObs to create or update the account. Deposits run through
 * requestCustomerCardDepositDialog, then requestCustomerCardDeposit builds a cart for external
 * payment, and retrieveCart reads the outcome.
 */
package com.bravenix.pmkino3.views.main.profile.signedin;

import android.content.Context;
import android.content.res.Resources;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.models.Cart;
import com.bravenix.pmkino3.models.CartItemType;
import com.bravenix.pmkino3.models.CartType;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.FeesDeposit;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.api.CartItem;
import com.bravenix.pmkino3.models.api.Credentials;
import com.bravenix.pmkino3.models.api.RetrieveCart;
import com.bravenix.pmkino3.ui.dialog.Dialogs;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

/**
 * Handle für das Hinzufügen und Bearbeiten des Benutzerkontos
 */
final class EditProfilePresenter extends UserPresenter {
  /**
   * Holds the dialog and cart requests. It is cleared on detach, which disposes them so their
   * results no longer reach the view.
   */
  private final CompositeDisposable subscriptions = new CompositeDisposable();

  /**
   * Set by requestSetup and read by createActionObs, so performAction needs a setup first; a
   * switch over a null mode would throw.
   */
  private ActionMode actionMode;

  @Override
  public void onDetached() {
    super.onDetached();
    subscriptions.clear();
  }

  @Override
  public void requestSetup(Resources res) {
    final Optional<User> userOptional = authManager.currentUser();
    final Optional<Cinema> cinemaOptional = cinemaInfoProvider.getCinema();
    // Stays UPDATE_USER unless a MARS cinema has a guest user, and also when no cinema or no user
    // is found.
    ActionMode actionMode = ActionMode.UPDATE_USER;

    if (cinemaOptional.isPresent() && userOptional.isPresent()) {
      final Cinema cinema = cinemaOptional.get();
      final User user = userOptional.get();

      // As on the card screen: with the card module, or just points allowed, an attached card is
      // shown (with the deposit button only under the module), else the attach button.
      CustomerCardState customerCardState = CustomerCardState.NOT_SUPPORTED;
      if (cinema.getModules().customerCard) {
        customerCardState = user.hasCustomerCard() ? CustomerCardState.ATTACHED_TO_ACCOUNT : CustomerCardState.COLLAPSED;
      } else if (res.getBoolean(R.bool.allow_customercard_just_points)) {
        customerCardState = user.hasCustomerCard() ? CustomerCardState.ATTACHED_TO_ACCOUNT_JUST_POINTS : CustomerCardState.COLLAPSED;
      }

      // Only MARS uses the computed card state, and KINOHELD forces NOT_SUPPORTED. Any other type
      // leaves the form and the card area untouched, while the inputs are still filled.
      switch (cinema.getType()) {
        case MARS:
          getView().showFullForm();
          getView().hidePrivacyCheckBox();

          if (user.isGuest()) {
            getView().showGuestNotice();
            actionMode = ActionMode.CREATE_USER_GUEST;
          } else {
            getView().hideGuestNotice();
          }

          getView().updateCustomerCardArea(customerCardState);

          break;

        case KINOHELD:
          getView().showEmailOnlyForm();
          getView().hideGuestNotice();
          getView().updateCustomerCardArea(CustomerCardState.NOT_SUPPORTED);
          break;
      }
      // fromUser sets no password and leaves privacyChecked false, so neither is prefilled.
      getView().onInputsChanged(Inputs.fromUser(user));
    } else {
      getView().onNoAccountFound();
    }
    this.actionMode = actionMode;
    getView().onActionModeObtained(actionMode);

  }

  @Override
  public boolean performAction(Inputs inputs) {
    if (super.performAction(inputs)) {
      // Guest creation also checks email, user name and password with PMUtil.isNullOrEmpty before
      // any request is sent.
      if (actionMode == ActionMode.CREATE_USER_GUEST && (PMUtil.isNullOrEmpty(inputs.email,
          inputs.userName, inputs.password))) {
        getView().onErrorInputs();
        return false;
      }
      // Runs only when the superclass's performAction returned true. The disposable goes to the
      // inherited subscription field, not to subscriptions.
      subscription = createActionObs(inputs)
          .compose(ifViewAttachedSingle())
          .compose(asyncSingle())
          .compose(handleLoadingSingle())
          .subscribe(result -> {
            // The boolean result is not inspected, so a false result still lands here. The mode
            // becomes UPDATE_USER so that a later submit updates the account just created instead
            // of creating it again.
            getView().onUpdateSuccess();
            actionMode = ActionMode.UPDATE_USER;
            getView().onActionModeObtained(ActionMode.UPDATE_USER);
          }, e -> getView().onErrorUpdate(e));
      return true;
    } else {
      return false;
    }
  }

  @Override public void requestCustomerCardDepositDialog(final Context context, final Action1 callback) {
    subscriptions.add(apiManager
        .getFeesDeposit()
        .compose(ifViewAttachedSingle())
        .compose(asyncSingle())
        .compose(handleLoadingSingle())
        .subscribe(
            (FeesDeposit deposit) -> getView().onShowDepositDialog(Dialogs.depositIntoCustomerCard(context, deposit, callback, null)),
            e -> getView().onError(e)));
  }

  @Override public void retrieveCart(String token, String redirectUrl, String asyncRequestId) {
    // A null from findCartItem fails the Single, since RxJava's map does not accept null, and then
    // reaches onError.
    subscriptions.add(apiManager
        .retrieveCart(asyncRequestId)
        .map((RetrieveCart.Response response) -> response.findCartItem(CartItemType.DEPOSIT_INTO_CUSTOMERCARD))
        .compose(ifViewAttachedSingle())
        .compose(asyncSingle())
        .compose(handleLoadingSingle())
        .subscribe(
            (CartItem cartItem) -> {
              // Only a successful deposit item passes its new balance to the view.
              if (cartItem.isSuccess()) {
                getView().onCustomerCardDepositSuccess(cartItem.getBalance());
              } else {
                getView().onCustomerCardDepositFailed();
              }
            },
            e -> getView().onError(e)));
  }

  @Override public void requestCustomerCardDeposit(final float depositAmount) {
    final Cart cart = new Cart(new ArrayList<>(), CartType.PAID_EXTERNAL);
    // Requires a current user, since get() is called on the Optional. The cart holds exactly one
    // deposit item of depositAmount for that user's card id.
    cart.addItem(new CartItem(CartItemType.DEPOSIT_INTO_CUSTOMERCARD, depositAmount, authManager.currentUser().get().getCardId()));
    getView().onRedirectToPayment(cart);
  }

  private Single<Boolean> createActionObs(Inputs i) {
    // With no current user, toUser gives userId 0.
    User user = Inputs.toUser(i, authManager.currentUser().orElse(null));
    switch (actionMode) {
      case CREATE_USER:
      case CREATE_USER_GUEST:
        // After the account is created, the new user is signed in with credentials built from the
        // same entered data.
        return apiManager.newUser(user).flatMap(s -> loginHelper.loginAction(Credentials.create(user)));

      case UPDATE_USER: // update user information
        // Requires a cinema, since get() is called on the Optional.
        final Cinema cinema = cinemaInfoProvider.getCinema().get();

        switch (cinema.getType()) {
          case KINOHELD:
            // For KINOHELD the user name is overwritten with the email before the local account is
            // updated.
            return authManager.updateAccount(User.newBuilder(user).userName(user.getEmail()).build());

          default:
            Single<Boolean> authSingle;

            // A new password means the stored credentials change, so the user signs in again.
            // Otherwise the account is refetched from the API and written to the local account. In
            // both cases apiManager.updateUser runs first, and flatMap then moves on to
            // authSingle.
            if (!PMUtil.isNullOrEmpty(user.getPassword())) {
              authSingle = loginHelper.loginAction(Credentials.create(user));
            } else {
              authSingle = apiManager.getUser().flatMap(authManager::updateAccount);
            }
            return apiManager.updateUser(user).flatMap(b -> authSingle);
        }

      case NOTHING:
        // No request is made, and the result is false.
        return Single.just(false);

      default:
        throw new RuntimeException("invalid actionmode: " + actionMode);
    }
  }
}
